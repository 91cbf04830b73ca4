// A stand-in for ExoPlayer 2.x's HlsMediaSource under its obfuscated name afg (ExoPlayer is not served here).
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class afg extends ade {

    /** The event listener is never called by the stand-in. */
    public afg(Uri uri, aii.a dataSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
