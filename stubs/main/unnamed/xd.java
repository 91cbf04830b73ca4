// A stand-in for ExoPlayer 2.x's default player factory under its obfuscated name xd (ExoPlayer is not served here).
package unnamed;

public final class xd {

    private xd() {
    }

    /** Builds a player over the given renderers (0 video, 1 audio, 2 text). */
    public static xc a(xt[] renderers, ahs trackSelector, wz loadControl) {
        return new xc(renderers, trackSelector, loadControl);
    }
}
