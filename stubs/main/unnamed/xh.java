// A stand-in for ExoPlayer 2.x's Format under its obfuscated name xh (ExoPlayer is not served here).
// Only what ExoMediaPlayer reads: the language (field y).
package unnamed;

public class xh {
    /** Language code, or null when unknown. */
    public final String y;

    public xh(String language) {
        this.y = language;
    }
}
