// A stand-in for ExoPlayer 2.x's MediaCodecAudioRenderer under its obfuscated name yi (ExoPlayer is not served here).
package unnamed;

public class yi extends xt {
    private float volume = 1f;

    public yi(acd mediaCodecSelector) {
    }

    @Override
    void handleMessage(int type, Object payload) {
        // type 2: the volume
        if (type == 2) {
            volume = (Float) payload;
        }
    }
}
