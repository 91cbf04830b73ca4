// A stand-in for ExoPlayer 2.x's SsChunkSource (holder of its factory, afr.a) under its obfuscated name afr (ExoPlayer is not served here).
package unnamed;

public class afr {

    /** The chunk-source factory, over a data-source factory. */
    public static class a {
        private final aii.a dataSourceFactory;

        public a(aii.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
