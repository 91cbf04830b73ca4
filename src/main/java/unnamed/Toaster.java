/*
 * Thin wrappers over Toast.makeText that show the toast at once. The resource overload without a
 * duration passes LENGTH_SHORT to the three-argument overload, and the String overload is always
 * short.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts, or toasts of the given duration.
 */
public final class Toaster {
    private Toaster() {
    }

    public static void show(Context context, int messageRes) {
        show(context, messageRes, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int messageRes, int duration) {
        Toast.makeText(context, messageRes, duration).show();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
