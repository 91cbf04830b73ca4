/*
 * Gson-mapped movie category with id, name and genre list. The hand-written constructor sets only
 * id and name, leaving genres null. Equality and hashing rest on the id alone.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MovieCategory {

    @SerializedName("id") private int categoryId;
    @SerializedName("name") private String categoryName;
    @SerializedName("genres") private ArrayList<MovieGenre> genres;

    public MovieCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<MovieGenre> getGenres() {
        return genres;
    }

    /**
     * Equal ids mean equal categories whatever the name, so a hand-built category matches a parsed
     * one with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof MovieCategory) {
            return categoryId == ((MovieCategory) obj).getCategoryId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return categoryId;
    }
}
