/*
 * Gson-mapped red, green, blue and opacity that toColor packs into an ARGB int, or null when any
 * colour channel is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.graphics.Color;

public class ColorValue {
    @SerializedName("r")
    private Integer red;
    @SerializedName("g")
    private Integer green;
    @SerializedName("b")
    private Integer blue;
    @SerializedName("o")
    private Float opacity;

    public Integer toColor() {
        if  (red == null || green == null || blue == null) {
            return null;
        }
        // Absent or out-of-range opacity is stored as 1; e.g. o=0.5 gives alpha round(127.5)=128,
        // o=2 gives 255.
        if (opacity == null || opacity > 1 || opacity < 0) {
            opacity = 1f;
        }
        return Color.argb(Math.round(255 * opacity), red, green, blue);
    }
}
