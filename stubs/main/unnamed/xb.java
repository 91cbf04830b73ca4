// A stand-in for ExoPlayer 2.x's ExoPlaybackException under its obfuscated name xb (ExoPlayer is not served here).
// The stand-in player never fails, so nothing raises it.
package unnamed;

public class xb extends Exception {

    public xb(String message) {
        super(message);
    }
}
