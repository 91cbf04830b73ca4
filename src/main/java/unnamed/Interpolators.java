/*
 * Keeps one shared instance of each common animation interpolator as a constant so callers can
 * reuse it. It also provides a linear interpolation helper for values between two endpoints.
 */
package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {

    public static final Interpolator LINEAR
            = new LinearInterpolator();

    public static final Interpolator FAST_OUT_SLOW_IN
            = new FastOutSlowInInterpolator();

    public static final Interpolator FAST_OUT_LINEAR_IN
            = new FastOutLinearInInterpolator();

    public static final Interpolator LINEAR_OUT_SLOW_IN
            = new LinearOutSlowInInterpolator();

    public static final Interpolator DECELERATE
            = new DecelerateInterpolator();

    /**
     * Returns the value that lies the given fraction of the way from start to end. For example,
     * start 10, end 20 and fraction 0.25 give 10 + 0.25 × 10 = 12.5. The fraction is not clamped,
     * so -0.5 extrapolates to 5.
     */
    static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }
}
