package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.mimetec.stalkertv.users.User;

/**
 * Applies the portal's theme to an activity; called before super.onCreate.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The window takes the background colour of the current user's portal theme. Without a
     * current user the activity keeps the app theme.
     */
    public static void applyTheme(Activity activity) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(user.getPortal().getComponentBgColor()));
    }
}
