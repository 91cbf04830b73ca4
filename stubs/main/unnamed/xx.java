// A stand-in for ExoPlayer 2.x's Timeline under its obfuscated name xx (ExoPlayer is not served here).
package unnamed;

public class xx {

    public xx() {
    }
}
