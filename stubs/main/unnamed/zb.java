// A stand-in for ExoPlayer 2.x's DefaultExtractorsFactory under its obfuscated name zb (ExoPlayer is not served here).
package unnamed;

public class zb {

    public zb() {
    }
}
