// A stand-in for ExoPlayer 2.x's TrackGroupArray under its obfuscated name adm (ExoPlayer is not served here).
// Only what ExoMediaPlayer reads: the length (field b) and the group at an index.
package unnamed;

public class adm {
    /** Number of groups. */
    public final int b;
    private final adl[] groups;

    public adm(adl... groups) {
        this.groups = groups;
        this.b = groups.length;
    }

    public adl a(int index) {
        return groups[index];
    }
}
