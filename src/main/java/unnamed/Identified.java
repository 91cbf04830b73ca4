/*
 * Gson holder for a bare numeric id read from the "id" key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Identified {

    @SerializedName("id")
    private int itemId;

    public int getItemId() {
        return itemId;
    }
}
