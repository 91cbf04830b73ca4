// A stand-in for ExoPlayer 2.x's Util under its obfuscated name ajw (ExoPlayer is not served here).
// Only what ExoMediaPlayer calls: the user-agent string and the content type of a url.
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class ajw {

    private ajw() {
    }

    public static String a(Context context, String applicationName) {
        // ExoPlayer also adds the app version and its library name.
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /** Content type by the url's ending: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 anything else. */
    public static int j(String url) {
        String path = url.toLowerCase(Locale.US);
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        if (path.endsWith(".mpd")) {
            return 0;
        } else if (path.endsWith(".ism") || path.endsWith(".isml") || path.contains(".ism/")) {
            return 1;
        } else if (path.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
