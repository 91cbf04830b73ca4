// A stand-in for ExoPlayer 2.x's Cue under its obfuscated name afz (ExoPlayer is not served here).
package unnamed;

public class afz {
    /** The cue text. */
    public final CharSequence a;

    public afz(CharSequence text) {
        this.a = text;
    }
}
