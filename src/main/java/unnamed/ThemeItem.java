package unnamed;

/**
 * Theme entry that exposes only its alias.
 */
public class ThemeItem {

    @ale(a = "alias") private String alias;

    public String getAlias() {
        return alias;
    }
}
