// A stand-in for ExoPlayer 2.x's SubtitleDecoderFactory under its obfuscated name agf (ExoPlayer is not served here).
package unnamed;

public class agf {
    /** The default factory. */
    public static final agf a = new agf();
}
