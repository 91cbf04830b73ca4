// A stand-in for ExoPlayer 2.x's DashChunkSource (holder of its factory, aei.a) under its obfuscated name aei (ExoPlayer is not served here).
package unnamed;

public class aei {

    /** The chunk-source factory, over a data-source factory. */
    public static class a {
        private final aii.a dataSourceFactory;

        public a(aii.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
