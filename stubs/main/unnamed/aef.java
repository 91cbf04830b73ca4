// A stand-in for ExoPlayer 2.x's DashMediaSource under its obfuscated name aef (ExoPlayer is not served here).
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class aef extends ade {

    /** The event listener is never called by the stand-in. */
    public aef(Uri uri, aii.a manifestDataSourceFactory, aei.a chunkSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
