/*
 * Waits until the device angle falls between an armed target and 30 degrees above it, then hands
 * screen rotation back to the user's setting and disarms, so each arming triggers at most one
 * switch.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class AutoRotateListener extends OrientationEventListener {

    private int targetOrientation;
    private boolean armed = false;
    private Context context;

    public void armForOrientation(int orientation) {
        targetOrientation = orientation;
        armed = true;
    }

    public boolean isArmed() {
        return armed;
    }

    public AutoRotateListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || !armed) {
            return;
        }
        // Example: target 90 accepts readings 90 through 120; the context must be a BaseActivity
        // for the cast below.
        if (orientation >= targetOrientation && (orientation <= (targetOrientation + 30))) {
            ((BaseActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            armed = false;
        }
    }
}
