// A stand-in for ExoPlayer 2.x's ExoPlayer under its obfuscated name xc (ExoPlayer is not served
// here). It decodes nothing: a source's length, picture size and tracks come from
// standin.StreamCatalog. Preparing is posted to the main Looper; then the tracks are mapped, the
// video renderer reports the size, and the state goes buffering -> ready (-> ended for a source
// with a length), with the position kept by the clock while ready and playing.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StreamCatalog;

public class xc {

    /** A message for a renderer: type 1 the video surface, type 2 the audio volume. */
    public static class a {
        final xt target;
        final int type;
        final Object payload;

        public a(xt target, int type, Object payload) {
            this.target = target;
            this.type = type;
            this.payload = payload;
        }
    }

    private final xt[] renderers;
    private final ahs trackSelector;
    private final wz loadControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<xr.a> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfStream = this::onEndOfStream;

    private ade source;
    private boolean playWhenReady;
    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    private int state = 1;
    private boolean firstFrameRendered;
    private long durationMs;
    private long positionMs;
    private long clockStart;

    xc(xt[] renderers, ahs trackSelector, wz loadControl) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    /** Adds an event listener. */
    public void a(xr.a listener) {
        listeners.add(listener);
    }

    /** Prepares the source. */
    public void a(ade mediaSource) {
        handler.removeCallbacksAndMessages(null);
        stopRenderers();
        source = mediaSource;
        durationMs = 0;
        positionMs = 0;
        firstFrameRendered = false;
        trackSelector.onTracksKnown(null);
        setState(2);
        handler.post(() -> {
            if (source == mediaSource) {
                onSourcePrepared();
            }
        });
    }

    private void onSourcePrepared() {
        StreamCatalog.Stream stream = StreamCatalog.get(source.uri.toString());
        durationMs = stream.durationMs;
        adl[] videoGroups = stream.width > 0 ? new adl[]{new adl(new xh(null))} : new adl[0];
        adl[] audioGroups = groups(stream.audioLanguages);
        adl[] textGroups = groups(stream.subtitleLanguages);
        adm[] rendererTracks = new adm[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof akc) {
                rendererTracks[i] = new adm(videoGroups);
            } else if (renderers[i] instanceof yi) {
                rendererTracks[i] = new adm(audioGroups);
            } else if (renderers[i] instanceof agj) {
                rendererTracks[i] = new adm(textGroups);
            } else {
                rendererTracks[i] = new adm();
            }
        }
        adl[] all = new adl[videoGroups.length + audioGroups.length + textGroups.length];
        System.arraycopy(videoGroups, 0, all, 0, videoGroups.length);
        System.arraycopy(audioGroups, 0, all, videoGroups.length, audioGroups.length);
        System.arraycopy(textGroups, 0, all, videoGroups.length + audioGroups.length, textGroups.length);
        adm trackGroups = new adm(all);
        trackSelector.onTracksKnown(new ahu.a(rendererTracks));
        for (xr.a listener : listeners) {
            listener.a(new xx(), null, 0);
        }
        for (xr.a listener : listeners) {
            listener.a(trackGroups, new ahw());
        }
        if (stream.width > 0) {
            for (xt renderer : renderers) {
                if (renderer instanceof akc) {
                    ((akc) renderer).reportVideoSize(stream.width, stream.height);
                }
            }
        }
        // Posted, so the size report queued above is delivered first.
        final ade prepared = source;
        handler.post(() -> {
            if (source == prepared) {
                setState(3);
            }
        });
    }

    private static adl[] groups(List<String> languages) {
        adl[] groups = new adl[languages.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new adl(new xh(languages.get(i)));
        }
        return groups;
    }

    /** Sets play-when-ready. */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = g();
        this.playWhenReady = playWhenReady;
        clockStart = SystemClock.uptimeMillis();
        notifyState();
        onPlaybackChanged();
    }

    /** Play-when-ready. */
    public boolean a() {
        return playWhenReady;
    }

    /** Seeks to a position in ms; the stand-in has the data at hand, so it stays ready. */
    public void a(long positionMs) {
        long position = Math.max(0, positionMs);
        this.positionMs = durationMs > 0 ? Math.min(position, durationMs) : position;
        clockStart = SystemClock.uptimeMillis();
        if (state == 4) {
            setState(3);
        }
        scheduleEndOfStream();
        if (source != null) {
            handler.post(() -> {
                for (xr.a listener : listeners) {
                    listener.a();
                }
            });
        }
    }

    /** Stops: back to idle, the source dropped. */
    public void b() {
        handler.removeCallbacksAndMessages(null);
        stopRenderers();
        positionMs = g();
        source = null;
        trackSelector.onTracksKnown(null);
        setState(1);
    }

    /** Releases: nothing more is reported. */
    public void c() {
        handler.removeCallbacksAndMessages(null);
        stopRenderers();
        listeners.clear();
        source = null;
        state = 1;
    }

    /** Sends messages to their renderers. */
    public void a(a[] messages) {
        // Delivered at once on the caller's thread, unlike ExoPlayer, which queues them for its
        // playback thread.
        for (a message : messages) {
            deliver(message);
        }
    }

    /** Sends a message and returns once it is handled. */
    public void b(a message) {
        // Runs on the caller's thread; ExoPlayer blocks it while its playback thread handles the
        // message.
        deliver(message);
    }

    private void deliver(a message) {
        if (message.target != null) {
            message.target.handleMessage(message.type, message.payload);
        }
    }

    /** Duration in ms, 0 while unknown or for a live source. */
    public long f() {
        // Unknown duration gives 0 here; ExoPlayer gives C.TIME_UNSET.
        return durationMs;
    }

    /** Current position in ms. */
    public long g() {
        if (!playWhenReady || state != 3) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - clockStart;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        positionMs = g();
        state = newState;
        clockStart = SystemClock.uptimeMillis();
        notifyState();
        onPlaybackChanged();
    }

    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(() -> {
            for (xr.a listener : listeners) {
                listener.a(reportedPlayWhenReady, reportedState);
            }
        });
    }

    private void onPlaybackChanged() {
        if (playWhenReady && state == 3 && !firstFrameRendered) {
            firstFrameRendered = true;
            for (xt renderer : renderers) {
                if (renderer instanceof akc) {
                    ((akc) renderer).reportFirstFrame();
                }
            }
        }
        scheduleEndOfStream();
    }

    private void scheduleEndOfStream() {
        handler.removeCallbacks(endOfStream);
        if (playWhenReady && state == 3 && durationMs > 0) {
            handler.postDelayed(endOfStream, durationMs - g());
        }
    }

    private void onEndOfStream() {
        positionMs = durationMs;
        setState(4);
    }

    private void stopRenderers() {
        for (xt renderer : renderers) {
            if (renderer != null) {
                renderer.onStopped();
            }
        }
    }
}
