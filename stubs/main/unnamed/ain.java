// A stand-in for ExoPlayer 2.x's default bandwidth meter under its obfuscated name ain (ExoPlayer is not served here).
package unnamed;

public class ain {

    public ain() {
    }
}
