/*
 * Reads the screen width and height in pixels from the system display metrics and returns them as
 * a Point, with the width as x.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Size of the device screen in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
