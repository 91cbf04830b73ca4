// A stand-in for the forked ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer and
// its native libraries are not served here). It decodes nothing: a source's length, picture size
// and tracks come from standin.StreamCatalog, and the player walks through prepare, rendering
// start, position and completion as the real one reports them, on the main Looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.StreamCatalog;
import tv.danmaku.ijk.media.player.models.Track;

/**
 * Imitates the player without decoding anything. prepareAsync posts a task to the main Looper that
 * reads the size, length and tracks from StreamCatalog, numbers the tracks picture first, then
 * sound, then text, and calls the prepared listener; the task is skipped if the source changed
 * meanwhile. start posts the rendering-start info once until stop, but only for a source with a
 * picture, and for a source with a length it schedules completion after the time that remains; the
 * position is counted from the uptime clock. stop and reset drop every pending post on that
 * handler.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static int logLevel;

    /** Nothing native to load, so this never throws. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_setLogLevel(int level) {
        // The level is only stored here, whereas the real call sets the log level of the native
        // library.
        logLevel = level;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private final Runnable endOfStream = this::onEndOfStream;

    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnTimedTextListener onTimedTextListener;
    private OnBitmapListener onBitmapListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    private Uri source;
    private Surface surface;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private int videoWidth;
    private int videoHeight;
    private long durationMs;
    private long positionMs;
    private long playStartedAt;

    private final ArrayList<Track> audioTracks = new ArrayList<>();
    private final ArrayList<Track> subtitleTracks = new ArrayList<>();
    private Track currentAudioTrack;
    private Track currentSubtitleTrack;

    public IjkMediaPlayer() {
    }

    public void setOption(int category, String name, long value) {
        // Options are only kept in this map, and nothing reads them back; the real player hands
        // them to its native core.
        options.put(category + ":" + name, value);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    public void setOnBitmapListener(OnBitmapListener listener) {
        onBitmapListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        source = uri;
    }

    public void setSurface(Surface surface) {
        // Only stored here, because nothing is drawn, whereas the real player renders the picture
        // onto this surface.
        this.surface = surface;
    }

    /** Reads the source's description and posts "prepared" to the main Looper. */
    public void prepareAsync() {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        final Uri preparing = source;
        mainHandler.post(() -> {
            if (preparing != source) {
                return;
            }
            StreamCatalog.Stream stream = StreamCatalog.get(source.toString());
            videoWidth = stream.width;
            videoHeight = stream.height;
            durationMs = stream.durationMs;
            positionMs = 0;
            // Stream indexes as a demuxer numbers them: the picture first, then sound, then text.
            int index = 0;
            if (videoWidth > 0) {
                index++;
            }
            audioTracks.clear();
            for (String language : stream.audioLanguages) {
                audioTracks.add(new Track(index++, "", language));
            }
            subtitleTracks.clear();
            for (String language : stream.subtitleLanguages) {
                subtitleTracks.add(new Track(index++, "", language));
            }
            currentAudioTrack = audioTracks.isEmpty() ? null : audioTracks.get(0);
            currentSubtitleTrack = null;
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        if (!renderingStarted && videoWidth > 0) {
            renderingStarted = true;
            mainHandler.post(() -> {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
        scheduleEndOfStream();
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(endOfStream);
        }
    }

    /** A stopped player must be prepared again before it starts. */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
        renderingStarted = false;
        positionMs = 0;
    }

    /** Back to idle: the source, tracks, options and listeners are dropped. */
    public void reset() {
        stop();
        source = null;
        surface = null;
        videoWidth = 0;
        videoHeight = 0;
        durationMs = 0;
        audioTracks.clear();
        subtitleTracks.clear();
        currentAudioTrack = null;
        currentSubtitleTrack = null;
        options.clear();
        onCompletionListener = null;
        onPreparedListener = null;
        onTimedTextListener = null;
        onBitmapListener = null;
        onInfoListener = null;
        onErrorListener = null;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVolume(float left, float right) {
        // Only stored here, because no sound is played, whereas the real player applies these
        // volumes to its audio output.
        leftVolume = left;
        rightVolume = right;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        // The sample aspect ratio is fixed at 1:1 here, whereas the real player reports the
        // stream's own ratio.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /** 0 for a live stream. */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - playStartedAt;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public void seekTo(long ms) {
        if (!prepared) {
            return;
        }
        positionMs = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
        playStartedAt = SystemClock.uptimeMillis();
        scheduleEndOfStream();
    }

    public ArrayList<Track> getAudioTracks() {
        return new ArrayList<>(audioTracks);
    }

    public ArrayList<Track> getSubtitleTracks() {
        return new ArrayList<>(subtitleTracks);
    }

    public Track getCurrentAudioTrack() {
        return currentAudioTrack;
    }

    public Track getCurrentSubtitleTrack() {
        return currentSubtitleTrack;
    }

    public void selectTrack(int streamIndex) {
        for (Track track : audioTracks) {
            if (track.getStreamIndex() == streamIndex) {
                currentAudioTrack = track;
            }
        }
        for (Track track : subtitleTracks) {
            if (track.getStreamIndex() == streamIndex) {
                currentSubtitleTrack = track;
            }
        }
    }

    public void deselectTrack(int streamIndex) {
        if (currentAudioTrack != null && currentAudioTrack.getStreamIndex() == streamIndex) {
            currentAudioTrack = null;
        }
        if (currentSubtitleTrack != null && currentSubtitleTrack.getStreamIndex() == streamIndex) {
            currentSubtitleTrack = null;
        }
    }

    private void scheduleEndOfStream() {
        mainHandler.removeCallbacks(endOfStream);
        if (playing && durationMs > 0) {
            mainHandler.postDelayed(endOfStream, durationMs - positionMs);
        }
    }

    private void onEndOfStream() {
        positionMs = durationMs;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }
}
