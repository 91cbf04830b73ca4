// A stand-in for ExoPlayer 2.x's ExtractorMediaSource under its obfuscated name adc (ExoPlayer is not served here).
package unnamed;

import android.net.Uri;
import android.os.Handler;

public class adc extends ade {

    /** The event listener is never called by the stand-in. */
    public adc(Uri uri, aii.a dataSourceFactory, zb extractorsFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
