/*
 * Gson holder for the logo filename under a "value" key; ThemeDto unwraps it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LogoFile {

    @SerializedName("value")
    private String filename;

    public String getFilename() {
        return filename;
    }
}
