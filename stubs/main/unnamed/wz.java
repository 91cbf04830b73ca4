// A stand-in for ExoPlayer 2.x's default load control under its obfuscated name wz (ExoPlayer is not served here).
package unnamed;

public class wz {

    public wz() {
    }
}
