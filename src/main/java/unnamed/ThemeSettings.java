package unnamed;

import java.util.Map;

/**
 * Server theme settings, with the available themes keyed by name.
 */
public class ThemeSettings extends ApiResponse {

    @ale(a = "parent_password") private String parentPassword;
    @ale(a = "theme") private String theme;
    @ale(a = "themes") private Map<String, ThemeItem> themes;

    public String getParentPassword() {
        return parentPassword;
    }

    /**
     * Lets the stored parent password be replaced locally.
     */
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
