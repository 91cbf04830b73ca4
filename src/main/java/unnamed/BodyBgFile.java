/*
 * Gson holder for the body background filename under a "value" key; ThemeDto unwraps it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class BodyBgFile {

    @SerializedName("value")
    private String filename;

    public String getFilename() {
        return filename;
    }
}
