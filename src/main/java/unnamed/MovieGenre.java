package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Movie genre. Identity is id alone, which both equals and hashCode use; the category id is the
 * category the genre was first listed under.
 */
public class MovieGenre {

    @SerializedName("id") private int id;
    /**
     * alternate lets a response that names the field "name" fill it as well.
     */
    @SerializedName(value = "title", alternate = {"name"}) private String name;
    /**
     * Has no SerializedName, so Gson fills it only from a "categoryId" key. Otherwise it stays 0
     * until setCategoryId.
     */
    private int categoryId;

    public MovieGenre(int id, String name, int categoryId) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Changing it leaves equals and hashCode unaffected.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof MovieGenre) {
            return id == ((MovieGenre) obj).getId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
