/*
 * Gson holder for one theme entry, exposing only its "alias" key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ThemeItem {

    @SerializedName("alias") private String alias;

    public String getAlias() {
        return alias;
    }
}
