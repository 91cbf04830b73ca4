/*
 * Response carrying a parent password, the current theme as a string and a map of theme entries
 * keyed by string; only the password has a setter.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ThemeSettings extends ApiResponse {

    @SerializedName("parent_password") private String parentPassword;
    @SerializedName("theme") private String theme;
    @SerializedName("themes") private Map<String, ThemeItem> themes;

    public String getParentPassword() {
        return parentPassword;
    }

    public void setParentPassword(String parentPassword) {
        this.parentPassword = parentPassword;
    }

    public String getTheme() {
        return theme;
    }

    public Map<String, ThemeItem> getThemes() {
        return themes;
    }
}
