// A stand-in for ExoPlayer 2.x's DataSource (holder of DataSource.Factory, aii.a) under its obfuscated name aii (ExoPlayer is not served here).
package unnamed;

public interface aii {

    /** A data-source factory; the stand-in sources read nothing through it. */
    interface a {
    }
}
