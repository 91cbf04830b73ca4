// A stand-in for ExoPlayer 2.x's MediaCodecVideoRenderer under its obfuscated name akc (ExoPlayer is not served here).
// It decodes nothing: the player tells it the source's picture size and when the first frame is
// out, and it reports both to its listener through its event handler.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class akc extends xt {
    private final Handler eventHandler;
    private final ake eventListener;
    private Surface surface;
    /** Raised on stop and release, so reports still queued for an old source are dropped. */
    private int generation;

    public akc(Context context, acd mediaCodecSelector, long allowedJoiningTimeMs,
               Handler eventHandler, ake eventListener, int maxDroppedFramesToNotify) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    void handleMessage(int type, Object payload) {
        // type 1: the output surface
        if (type == 1) {
            surface = (Surface) payload;
        }
    }

    @Override
    void onStopped() {
        generation++;
    }

    void reportVideoSize(int width, int height) {
        // Rotation 0 and pixel ratio 1 are fixed; ExoPlayer takes them from the format.
        report(() -> eventListener.a(width, height, 0, 1f));
    }

    void reportFirstFrame() {
        final Surface rendered = surface;
        report(() -> eventListener.a(rendered));
    }

    private void report(Runnable event) {
        if (eventHandler == null || eventListener == null) {
            return;
        }
        final int reported = generation;
        eventHandler.post(() -> {
            if (reported == generation) {
                event.run();
            }
        });
    }
}
