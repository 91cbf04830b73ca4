// A stand-in for ExoPlayer 2.x's Player (holder of Player.EventListener, xr.a) under its obfuscated name xr (ExoPlayer is not served here).
package unnamed;

public interface xr {

    /** Player events, delivered on the main Looper. */
    interface a {

        /** Timeline changed. */
        void a(xx timeline, Object manifest, int reason);

        /** Tracks changed. */
        void a(adm trackGroups, ahw trackSelections);

        /** State changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        /** Loading changed. */
        void a(boolean isLoading);

        /** Playback parameters changed. */
        void a(xq playbackParameters);

        /** Repeat mode changed. */
        void a(int repeatMode);

        /** Seek processed. */
        void a();

        /** Player error. */
        void a(xb error);
    }
}
