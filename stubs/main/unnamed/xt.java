// A stand-in for ExoPlayer 2.x's Renderer base type under its obfuscated name xt (ExoPlayer is not served here).
// Only what ExoMediaPlayer uses: a message target in the renderer array.
package unnamed;

public abstract class xt {

    /** Receives a player message (see xc.a); the stand-in renderers keep what concerns them. */
    void handleMessage(int type, Object payload) {
    }

    /** Called when the player stops or is released. */
    void onStopped() {
    }
}
