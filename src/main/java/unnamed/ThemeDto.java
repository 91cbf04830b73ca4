/*
 * Gson-mapped theme payload whose getters unwrap each nested object into a plain filename or
 * packed colour, returning null when the key is absent. ThemeConfig reads these getters and
 * substitutes resource defaults for null colours.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ThemeDto {

    /**
     * Filenames arrive wrapped in objects with a "value" key, hence the BodyBgFile and LogoFile
     * holders.
     */
    @SerializedName("bodyBgFilename")
    private BodyBgFile bodyBgFilename;

    @SerializedName("logoFilename")
    private LogoFile logoFilename;

    @SerializedName("componentBgColor")
    private ColorValue componentBgColor;

    @SerializedName("normalTextColor")
    private ColorValue normalTextColor;

    @SerializedName("activeIconColor")
    private ColorValue activeIconColor;

    @SerializedName("titleTextColor")
    private ColorValue titleTextColor;

    @SerializedName("disabledTextColor")
    private ColorValue disabledTextColor;

    @SerializedName("focusItemBackground")
    private ColorValue focusItemBackground;

    @SerializedName("focusItemColor")
    private ColorValue focusItemColor;

    public String getLogoFilename() {
        return logoFilename == null ? null : logoFilename.getFilename();
    }

    public String getBodyBgFilename() {
        return bodyBgFilename == null ? null : bodyBgFilename.getFilename();
    }

    /**
     * Each colour getter also returns null when the ColorValue lacks r, g or b; calling toColor
     * may rewrite that value's stored opacity to 1.
     */
    public Integer getComponentBgColor() {
        return componentBgColor == null ? null : componentBgColor.toColor();
    }

    public Integer getNormalTextColor() {
        return normalTextColor == null ? null : normalTextColor.toColor();
    }

    public Integer getActiveIconColor() {
        return activeIconColor == null ? null : activeIconColor.toColor();
    }

    public Integer getTitleTextColor() {
        return titleTextColor == null ? null : titleTextColor.toColor();
    }

    public Integer getDisabledTextColor() {
        return disabledTextColor == null ? null : disabledTextColor.toColor();
    }

    public Integer getFocusItemBackground() {
        return focusItemBackground == null ? null : focusItemBackground.toColor();
    }

    public Integer getFocusItemColor() {
        return focusItemColor == null ? null : focusItemColor.toColor();
    }
}
