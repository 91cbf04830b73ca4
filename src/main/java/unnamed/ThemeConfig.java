/*
 * Resolves a parsed theme into the colours and filenames the UI uses, filling each missing colour
 * from the app's colour resources. The constructor hands the ThemeDto, or an empty one when none
 * is given, to applyTheme, which calls each private setter once in a fixed order. Filename setters
 * keep null when the theme has none, while every colour setter ends with a value. The title colour
 * is kept as a hex string, made from its own value or from the already-set active icon colour.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ThemeConfig {

    private Context context;
    /**
     * Both filenames stay null unless the theme supplies one; their setters ignore null rather
     * than clearing.
     */
    private String bodyBgFilename = null;
    private String logoFilename = null;

    private Integer componentBgColor;
    private Integer normalTextColor;
    private Integer activeIconColor;
    private String titleTextColorHex;
    private Integer disabledTextColor;
    private Integer focusItemBackground;
    private Integer focusItemColor;

    public ThemeConfig(Context context, ThemeDto theme) {
        this.context = context;

        if (theme != null) {
            applyTheme(theme);
        } else {
            applyTheme(new ThemeDto());
        }
    }

    public String getBodyBgFilename() {
        return bodyBgFilename;
    }

    private void setBodyBgFilename(String bodyBgFilename) {
        if (bodyBgFilename != null) {
            this.bodyBgFilename = bodyBgFilename;
        }
    }

    public String getLogoFilename() {
        return logoFilename;
    }

    private void setLogoFilename(String logoFilename) {
        if (logoFilename != null) {
            this.logoFilename = logoFilename;
        }
    }

    public Integer getComponentBgColor() {
        return componentBgColor;
    }

    /**
     * A null arrives when the theme omitted the colour or its ColorValue lacked a channel; either
     * way the resource colour is used.
     */
    private void setComponentBgColor(Integer componentBgColor) {
        if (componentBgColor != null) {
            this.componentBgColor = componentBgColor;
        } else {
            this.componentBgColor = ContextCompat.getColor(context, R.color.component_bg_color);
        }
    }

    public Integer getNormalTextColor() {
        return normalTextColor;
    }

    private void setNormalTextColor(Integer normalTextColor) {
        if (normalTextColor != null) {
            this.normalTextColor = normalTextColor;
        } else {
            this.normalTextColor = ContextCompat.getColor(context, android.R.color.white);
        }
    }

    public Integer getActiveIconColor() {
        return activeIconColor;
    }

    private void setActiveIconColor(Integer activeIconColor) {
        if (activeIconColor != null) {
            this.activeIconColor = activeIconColor;
        } else {
            this.activeIconColor = ContextCompat.getColor(context, R.color.active_icon_color);
        }
    }

    public String getTitleTextColorHex() {
        return titleTextColorHex;
    }

    /**
     * Integer.toHexString of an ARGB int gives eight digits when alpha is at least 0x10, and
     * substring(2) drops the alpha pair; e.g. 0xFF3366CC becomes "#3366cc".
     */
    private void setTitleTextColor(Integer titleTextColor) {
        if (titleTextColor != null) {
            titleTextColorHex = "#" + Integer.toHexString(titleTextColor).substring(2);
        } else {
            titleTextColorHex = "#" + Integer.toHexString(activeIconColor).substring(2);
        }
    }

    public Integer getDisabledTextColor() {
        return disabledTextColor;
    }

    private void setDisabledTextColor(Integer disabledTextColor) {
        if (disabledTextColor != null) {
            this.disabledTextColor = disabledTextColor;
        } else {
            this.disabledTextColor = ContextCompat.getColor(context, R.color.disabled_text_color);
        }
    }

    public Integer getFocusItemBackground() {
        return focusItemBackground;
    }

    private void setFocusItemBackground(Integer focusItemBackground) {
        if (focusItemBackground != null) {
            this.focusItemBackground = focusItemBackground;
        } else {
            this.focusItemBackground = ContextCompat.getColor(context, R.color.focus_item_background);
        }
    }

    public Integer getFocusItemColor() {
        return focusItemColor;
    }

    private void setFocusItemColor(Integer focusItemColor) {
        if (focusItemColor != null) {
            this.focusItemColor = focusItemColor;
        } else {
            this.focusItemColor = ContextCompat.getColor(context, R.color.focus_item_color);
        }
    }

    /**
     * Order matters for setTitleTextColor, which reads activeIconColor and so must run after
     * setActiveIconColor; run first, it would unbox a null Integer.
     */
    private void applyTheme(ThemeDto theme) {
        setBodyBgFilename(theme.getBodyBgFilename());
        setLogoFilename(theme.getLogoFilename());
        setComponentBgColor(theme.getComponentBgColor());
        setNormalTextColor(theme.getNormalTextColor());
        setActiveIconColor(theme.getActiveIconColor());
        setDisabledTextColor(theme.getDisabledTextColor());
        setTitleTextColor(theme.getTitleTextColor());
        setFocusItemBackground(theme.getFocusItemBackground());
        setFocusItemColor(theme.getFocusItemColor());
    }
}
