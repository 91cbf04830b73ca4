// A stand-in for ExoPlayer 2.x's MediaCodecSelector under its obfuscated name acd (ExoPlayer is not served here).
package unnamed;

public class acd {
    /** The default selector. */
    public static final acd a = new acd();
}
