// A stand-in for ExoPlayer 2.x's MediaSource base type under its obfuscated name ade (ExoPlayer is not served here).
// It only keeps the uri; the stand-in player reads the source's content from standin.StreamCatalog.
package unnamed;

import android.net.Uri;

public abstract class ade {
    final Uri uri;

    ade(Uri uri) {
        this.uri = uri;
    }
}
