/*
 * Static device queries: the secure Android ID, read through the application-wide content
 * resolver, and whether the device is in television UI mode.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.mimetec.stalkertv.app.App;

public class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isTelevision(Context context) {
        // Starts as normal mode so that a missing UiModeManager reports false instead of failing.
        int type = Configuration.UI_MODE_TYPE_NORMAL;

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            type = uiModeManager.getCurrentModeType();
        }

        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
