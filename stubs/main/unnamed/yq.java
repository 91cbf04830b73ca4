// A stand-in for ExoPlayer 2.x's DecoderCounters under its obfuscated name yq (ExoPlayer is not served here).
package unnamed;

public class yq {

    public yq() {
    }
}
