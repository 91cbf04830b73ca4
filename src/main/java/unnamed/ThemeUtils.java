package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.mimetec.stalkertv.users.User;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Applies the portal's theme to an activity; called before super.onCreate.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The window takes the background colour of the current user's portal theme once it is loaded.
     * The theme is asked for asynchronously: User.getTheme() would cache the default theme and
     * getThemeAsync would then never fetch the portal's. Without a current user the activity
     * keeps the app theme.
     */
    public static void applyTheme(Activity activity) {
        // The user is read once, so a user switched to later does not change this activity's
        // background.
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // The callback touches the window, so it runs on the main thread. An error is only logged
        // and the background is left as it was.
        user.getThemeAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(portal -> activity.getWindow().setBackgroundDrawable(new ColorDrawable(portal.getComponentBgColor())),
                        ErrorLogger::log);
    }
}
