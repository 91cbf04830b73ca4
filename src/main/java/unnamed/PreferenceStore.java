package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder of the "preferences" file for flags kept across app restarts. A flag is
 * set by storing true under its key and cleared by removing the key.
 */
public class PreferenceStore {

    /**
     * volatile is needed so other threads see a fully built instance under the double-checked
     * lock.
     */
    private volatile static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // The application context keeps the store from holding an activity.
        preferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                // The context only matters on the first call.
                if (instance == null) instance = new PreferenceStore(context);
            }
        }
        return instance;
    }

    public void putFlag(String key) {
        preferences.edit()
                .putBoolean(key, true)
                .apply();
    }

    public void removeFlag(String key) {
        remove(key);
    }

    public void remove(String key) {
        preferences.edit()
                .remove(key)
                .apply();
    }
}
