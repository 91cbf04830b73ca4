package unnamed;

import android.util.Log;

/**
 * Event log behind ChannelNavigator: the launcher buttons and the activation and purchase
 * outcomes report through it, and each call is written to the log.
 */
public class ChannelNavigatorImpl implements ChannelNavigator {

    private static final String TAG = "ChannelNavigator";

    @Override
    public void setFilter(String filter) {
        Log.d(TAG, "activation failed: " + filter);
    }

    @Override
    public void loadPage(int page, String filter) {
        Log.d(TAG, "key request failed: " + page + " " + filter);
    }

    @Override
    public void selectNext() {
        Log.d(TAG, "open tv");
    }

    @Override
    public void selectPrevious() {
        Log.d(TAG, "open movies");
    }

    @Override
    public void selectNextPlayable() {
        Log.d(TAG, "open radio");
    }

    @Override
    public void selectPreviousPlayable() {
        Log.d(TAG, "open settings");
    }

    @Override
    public void restoreSelection() {
        Log.d(TAG, "key received");
    }

    @Override
    public void toggleCurrent() {
        Log.d(TAG, "activation succeeded");
    }
}
