// A stand-in for ExoPlayer 2.x's adaptive track selection (holder of its factory, ahq.a) under its obfuscated name ahq (ExoPlayer is not served here).
package unnamed;

public class ahq {

    /** The adaptive track-selection factory, built over a bandwidth meter. */
    public static class a {
        private final ain bandwidthMeter;

        public a(ain bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
