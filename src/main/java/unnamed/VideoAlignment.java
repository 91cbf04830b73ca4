/*
 * Lists horizontal placements for video content. Each pairs a Gravity value for layout with an
 * ImageView scale type and a centered flag, which is true only for the two CENTER_HORIZONTAL
 * constants.
 */
package unnamed;

import android.view.Gravity;
import android.widget.ImageView;

public enum VideoAlignment
{
    RIGHT(Gravity.RIGHT, ImageView.ScaleType.FIT_END, false),
    LEFT(Gravity.LEFT, ImageView.ScaleType.FIT_START, false),
    /**
     * CENTER leaves the image unscaled, while CENTER_FIT scales it to fit; both use the same
     * gravity.
     */
    CENTER(Gravity.CENTER_HORIZONTAL, android.widget.ImageView.ScaleType.CENTER, true),
    CENTER_FIT(Gravity.CENTER_HORIZONTAL, android.widget.ImageView.ScaleType.FIT_CENTER, true);

    private int gravity;
    private android.widget.ImageView.ScaleType scaleType;
    private boolean centered;

    VideoAlignment(int gravity, android.widget.ImageView.ScaleType scaleType, boolean centered)
    {
        this.gravity = gravity;
        this.scaleType = scaleType;
        this.centered = centered;
    }

    public int getGravity()
    {
        return gravity;
    }

    public android.widget.ImageView.ScaleType getScaleType()
    {
        return scaleType;
    }

    public boolean isCentered()
    {
        return centered;
    }
}
