// A stand-in for ExoPlayer 2.x's PlaybackParameters under its obfuscated name xq (ExoPlayer is not served here).
package unnamed;

public class xq {

    public xq() {
    }
}
