// A stand-in for ExoPlayer 2.x's TextRenderer under its obfuscated name agj (ExoPlayer is not served here).
// The stand-in streams carry no cue data, so it never hands cues to its output.
package unnamed;

import android.os.Looper;

import java.util.List;

public class agj extends xt {
    private final a output;
    private final Looper outputLooper;

    public agj(a output, Looper outputLooper, agf decoderFactory) {
        this.output = output;
        this.outputLooper = outputLooper;
    }

    /** Receives the cues to show. */
    public interface a {
        void a(List<afz> cues);
    }
}
