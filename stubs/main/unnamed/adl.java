// A stand-in for ExoPlayer 2.x's TrackGroup under its obfuscated name adl (ExoPlayer is not served here).
// Only what ExoMediaPlayer reads: the length (field a) and the format at an index.
package unnamed;

public class adl {
    /** Number of formats in the group. */
    public final int a;
    private final xh[] formats;

    public adl(xh... formats) {
        // Accepts no formats; ExoPlayer's TrackGroup throws then.
        this.formats = formats;
        this.a = formats.length;
    }

    public xh a(int index) {
        return formats[index];
    }
}
