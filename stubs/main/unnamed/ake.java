// A stand-in for ExoPlayer 2.x's VideoRendererEventListener under its obfuscated name ake (ExoPlayer is not served here).
package unnamed;

import android.view.Surface;

public interface ake {

    /** Decoder enabled. */
    void a(yq counters);

    /** Frames dropped. */
    void a(int droppedFrames, long elapsedMs);

    /** Input format changed. */
    void a(xh format);

    /** Decoder disabled. */
    void b(yq counters);

    /** Video size changed. */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** First frame rendered to the surface. */
    void a(Surface surface);

    /** Decoder initialized. */
    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);
}
