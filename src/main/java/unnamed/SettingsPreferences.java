/*
 * Typed static accessors over a single private SharedPreferences file named 'settings'. It holds
 * playback options (buffer size, player, aspect ratio, video fit, decoding, audio and subtitle
 * locales, UDP proxy), the stored current user id, and several boolean flags. Each getter supplies
 * its own default when the key is absent. Each setter commits with apply, so a read in the same
 * process sees the new value at once while the disk write may still be pending. The preferences
 * handle is cached in a static field on first use and shared by every later call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.users.User;
import rx.Observable;
import rx.schedulers.Schedulers;

public class SettingsPreferences
{
    /**
     * Set on first use from that caller's context; later calls reuse it and ignore their own
     * context for opening the file.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context)
    {
        if (preferences == null)
        {
            preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static Observable<Integer> getRateSeconds(Context context)
    {
        // The value is read on the calling thread when just() is evaluated; subscribeOn only moves
        // the emission to the IO scheduler. A missing key yields 0.
        return Observable.just(getPreferences(context).getInt("rate_seconds", 0))
                .subscribeOn(Schedulers.io());
    }

    public static void setRateSeconds(Context context, int seconds)
    {
        getPreferences(context).edit()
                .putInt("rate_seconds", seconds)
                .apply();
    }

    public static int getCurrentUserId()
    {
        // Returns -1 when nothing is saved. The stored value is a User hash code, which
        // UserManager.loadAccounts compares against each loaded user's hashCode.
        return getPreferences(App.getInstance()).getInt("current_user", -1);
    }

    public static void saveCurrentUser(User user)
    {
        SharedPreferences preferences = getPreferences(App.getInstance());
        if (user != null)
        {
            // Stores hashCode rather than account data, so restoring the user on the next launch
            // needs User.hashCode to give the same value for the same account.
            preferences.edit()
                    .putInt("current_user", user.hashCode())
                    .apply();
        }
        else
        {
            // Null clears the key, so getCurrentUserId falls back to -1.
            preferences.edit()
                    .remove("current_user")
                    .apply();
        }
    }

    public static int getBufferSize(Context context)
    {
        // Defaults to 100 when never set.
        return getPreferences(context).getInt("buffer_size", 100);
    }

    public static void setBufferSize(Context context, int bufferSize)
    {
        getPreferences(context).edit()
                .putInt("buffer_size", bufferSize)
                .apply();
    }

    public static int getPlayerType(Context context)
    {
        // Defaults to 1 when never set.
        return getPreferences(context).getInt("player", 1);
    }

    public static void setPlayer(Context context, int playerType)
    {
        getPreferences(context).edit()
                .putInt("player", playerType)
                .apply();
    }

    public static int getAspectRatio(Context context)
    {
        // The resource default is evaluated as an argument, so it is looked up on every call, even
        // when a stored value exists.
        return getPreferences(context).getInt("aspect_ratio", context.getResources().getInteger(R.integer.default_aspect_ratio));
    }

    public static void setAspectRatio(Context context, int aspectRatio)
    {
        getPreferences(context).edit()
                .putInt("aspect_ratio", aspectRatio)
                .apply();
    }

    public static int getVideoFit(Context context)
    {
        return getPreferences(context).getInt("video_fit", context.getResources().getInteger(R.integer.default_video_fit));
    }

    public static void setVideoFit(Context context, int videoFit)
    {
        getPreferences(context).edit()
                .putInt("video_fit", videoFit)
                .apply();
    }

    public static boolean isUdpProxy(Context context)
    {
        return getPreferences(context).getBoolean("udp_proxy", false);
    }

    public static void setUdpProxy(Context context, boolean isUdpProxy)
    {
        getPreferences(context).edit()
                .putBoolean("udp_proxy", isUdpProxy)
                .apply();
    }

    public static String getUdpProxyServer(Context context)
    {
        // Returns null when never set, whatever the udp_proxy flag says.
        return getPreferences(context).getString("udp_proxy_server", null);
    }

    public static void setUdpProxyServer(Context context, String udpProxyServer)
    {
        getPreferences(context).edit()
                .putString("udp_proxy_server", udpProxyServer)
                .apply();
    }

    public static String getAudioLocale(Context context)
    {
        return getPreferences(context).getString("audio_locale", null);
    }

    public static void setAudioLocale(Context context, String audioLocale)
    {
        SharedPreferences preferences = getPreferences(context);
        // Null or empty removes the key, so getAudioLocale then returns null rather than an empty
        // string.
        if (!TextUtils.isEmpty(audioLocale))
        {
            preferences.edit()
                    .putString("audio_locale", audioLocale)
                    .apply();
        }
        else preferences.edit()
                .remove("audio_locale")
                .apply();
    }

    public static String getSubtitlesLocale(Context context)
    {
        return getPreferences(context).getString("subtitles_locale", null);
    }

    public static void setSubtitlesLocale(Context context, String subtitlesLocale)
    {
        // Unlike setAudioLocale, no empty check is made: an empty string is stored as is, while
        // null removes the key as Editor.putString does for null.
        getPreferences(context).edit()
                .putString("subtitles_locale", subtitlesLocale)
                .apply();
    }

    public static boolean isShowAbout(Context context)
    {
        // Defaults to true until set otherwise.
        return getPreferences(context).getBoolean("show_about", true);
    }

    public static void setShowAbout(Context context, boolean isShowAbout)
    {
        getPreferences(context).edit()
                .putBoolean("show_about", isShowAbout)
                .apply();
    }

    public static boolean isHardwareDecoding(Context context)
    {
        return getPreferences(context).getBoolean("hardware_decoding", false);
    }

    public static void setHardwareDecoding(Context context, boolean hardwareDecoding)
    {
        getPreferences(context).edit()
                .putBoolean("hardware_decoding", hardwareDecoding)
                .apply();
    }

    public static String getActivationCode(Context context)
    {
        // Returns an empty string, not null, when the key is missing; this class has no matching
        // setter.
        return getPreferences(context).getString("activation_code", "");
    }

    public static boolean isShowLicenceMessage(Context context)
    {
        return getPreferences(context).getBoolean("show_licence_message", false);
    }

    public static void setShowLicenceMessage(Context context, boolean isShow)
    {
        getPreferences(context).edit()
                .putBoolean("show_licence_message", isShow)
                .apply();
    }

    /**
     * This class writes guide_screen and changed but has no getters for them.
     */
    public static void setGuideScreen(Context context, boolean isShow)
    {
        getPreferences(context).edit()
                .putBoolean("guide_screen", isShow)
                .apply();
    }

    public static void setChanged(Context context, boolean isChanged)
    {
        getPreferences(context).edit()
                .putBoolean("changed", isChanged)
                .apply();
    }
}
