// A stand-in for ExoPlayer 2.x's DefaultDataSourceFactory under its obfuscated name aip (ExoPlayer is not served here).
package unnamed;

import android.content.Context;

public class aip implements aii.a {
    private final Context context;
    private final String userAgent;

    public aip(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
