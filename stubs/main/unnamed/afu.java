// A stand-in for ExoPlayer 2.x's SsMediaSource under its obfuscated name afu (ExoPlayer is not served here).
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class afu extends ade {

    /** The event listener is never called by the stand-in. */
    public afu(Uri uri, aii.a manifestDataSourceFactory, afr.a chunkSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
