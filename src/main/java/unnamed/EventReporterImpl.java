package unnamed;

import android.util.Log;

/**
 * Event log behind EventReporter: the launcher buttons and the activation and purchase
 * outcomes report through it, and each call is written to the log.
 */
public class EventReporterImpl implements EventReporter {

    /**
     * Every event goes to the debug log under this tag; nothing else is kept.
     */
    private static final String TAG = "EventReporter";

    @Override
    public void activationFailed(String message) {
        Log.d(TAG, "activation failed: " + message);
    }

    @Override
    public void keyRequestFailed(int code, String message) {
        // Example: code 404 with "Not found" logs "key request failed: 404 Not found".
        Log.d(TAG, "key request failed: " + code + " " + message);
    }

    @Override
    public void tvOpened() {
        Log.d(TAG, "open tv");
    }

    @Override
    public void moviesOpened() {
        Log.d(TAG, "open movies");
    }

    @Override
    public void radioOpened() {
        Log.d(TAG, "open radio");
    }

    @Override
    public void settingsOpened() {
        Log.d(TAG, "open settings");
    }

    @Override
    public void keyReceived() {
        Log.d(TAG, "key received");
    }

    @Override
    public void activationSucceeded() {
        Log.d(TAG, "activation succeeded");
    }
}
