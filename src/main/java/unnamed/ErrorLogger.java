package unnamed;

import android.util.Log;

/**
 * Error callback for subscriptions: the error is only logged.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable error) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /**
     * Same as log.
     */
    public static void logError(Throwable error) {
        log(error);
    }
}
