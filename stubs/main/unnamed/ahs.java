// A stand-in for ExoPlayer 2.x's DefaultTrackSelector under its obfuscated name ahs (ExoPlayer is not served here).
package unnamed;

public class ahs extends ahu {
    private final ahq.a adaptiveFactory;

    public ahs(ahq.a adaptiveFactory) {
        this.adaptiveFactory = adaptiveFactory;
    }
}
