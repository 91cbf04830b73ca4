/*
 * Static helpers that choose between old and new View API calls by the running SDK level, so
 * callers make one call on every release. The background setters use the deprecated
 * setBackgroundDrawable below Jelly Bean and setBackground from it on. The listener remover makes
 * the same kind of choice for global layout listeners.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

public class BackgroundUtils {

    @SuppressWarnings("deprecation")
    public static void setBackground(final View view, final Drawable drawable) {
        // setBackground only exists from API 16, so older releases need the deprecated call;
        // either one clears the background when given a null drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * The drawable is resolved through the view's own context, so themed attributes inside it use
     * that view's theme.
     */
    public static void setBackgroundRes(final View view, final int res) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), res));
        } else {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), res));
        }
    }

    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The split here is at KitKat rather than Jelly Bean: releases up to KitKat take the
        // deprecated name, which later releases still accept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
