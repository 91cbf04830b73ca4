/*
 * Gson model of a season with an id from the JSON "id" field and a name that callers can
 * overwrite.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Season {

    @SerializedName("id") private int seasonId;
    @SerializedName("name") private String name;

    public int getSeasonId() {
        return seasonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
