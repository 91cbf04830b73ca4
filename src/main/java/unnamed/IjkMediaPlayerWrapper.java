/*
 * Adapts ijkplayer's IjkMediaPlayer to MediaPlayerApi. The constructor loads the native libraries,
 * creates one player, silences native logging and runs initOptions. initOptions sets the decoding
 * and buffering options and routes each player callback to a private handler, which forwards it to
 * the API listener if one is set. Playback and query calls go straight to the player. Track ids
 * are the stream indices the player reports, and selecting a track saves and restores the playback
 * position. reset reuses the same player and reapplies the options, while release frees it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.models.Track;

public class IjkMediaPlayerWrapper implements MediaPlayerApi {
    /**
     * Created once in the constructor and never replaced; after release it still refers to the
     * freed player.
     */
    private IjkMediaPlayer player;
    private Context context;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    private InfoListener infoListener;
    private BitmapListener bitmapListener;
    private PlayerErrorListener errorListener;
    private SubtitleListener subtitleListener;
    /**
     * Stays 0 until the first onPrepared, then holds the sample aspect ratio or 1.
     */
    private float videoSarRatio;
    /**
     * Read once from settings and used for the three high-water marks on every initOptions.
     */
    private int bufferMs;

    /**
     * Declares UnsatisfiedLinkError, so a failure to load the native libraries reaches the caller
     * from the constructor.
     */
    public IjkMediaPlayerWrapper(Context context) throws UnsatisfiedLinkError {
        this.context = context;
        this.bufferMs = SettingsPreferences.getBufferSize(context);
        IjkMediaPlayer.loadLibrariesOnce(null);
        player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

        initOptions();
    }

    private void initOptions() {
        // Hardware decoding for all videos is turned on only above API 15 and when the setting is
        // enabled; otherwise it is set to 0 explicitly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && SettingsPreferences.isHardwareDecoding(context)) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        } else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 0);
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // The three high-water marks grow from bufferMs in 500 ms steps, e.g. 2000 gives 2000,
        // 2500 and 3000.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", bufferMs);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", bufferMs + 500);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "last-high-water-mark-ms", bufferMs + 1000);
        // Listeners are attached here rather than in the constructor, so reset reattaches them
        // along with the options.
        player.setOnCompletionListener(this::onCompletion);
        player.setOnPreparedListener(this::onPrepared);
        player.setOnTimedTextListener(this::onTimedText);
        player.setOnBitmapListener(this::onBitmap);
        player.setOnInfoListener(this::onInfo);
        player.setOnErrorListener(this::onError);
    }

    private void onCompletion(IMediaPlayer mediaPlayer) {
        if (completionListener != null)
            completionListener.onCompletion(this);
    }

    private void onPrepared(IMediaPlayer iMediaPlayer) {
        // Sample aspect ratio; a 0 numerator or a 0 denominator (not reported yet) gives 0 and
        // falls back to 1.
        videoSarRatio = iMediaPlayer.getVideoSarDen() == 0 ? 0f : iMediaPlayer.getVideoSarNum() * 1f / iMediaPlayer.getVideoSarDen();
        // Examples: numerator 0 with denominator 1 yields 0 and becomes 1; numerator 4 with
        // denominator 3 yields about 1.333.
        if (videoSarRatio == 0f) videoSarRatio = 1f;
        if (preparedListener != null)
            preparedListener.onPrepared(this);
    }

    private void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
        if (subtitleListener != null)
            subtitleListener.onSubtitle(ijkTimedText.getText());
    }

    private void onBitmap(IMediaPlayer iMediaPlayer, Bitmap bitmap) {
        if (bitmapListener != null)
            bitmapListener.onBitmap(bitmap);
    }

    // reports 1 for rendering start, 2 for buffering start, 3 for buffering end
    private boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (infoListener != null)
                    infoListener.onInfo(this, 1);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (infoListener != null)
                    infoListener.onInfo(this, 2);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (infoListener != null)
                    infoListener.onInfo(this, 3);
                break;
        }

        // Other info codes are dropped, and true is returned for every code.
        return true;
    }

    private boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (errorListener != null) {
            errorListener.onError();
        }
        // Returning false leaves the error unhandled. Under the MediaPlayer-style contract that
        // ijkplayer follows, the completion callback can then follow onError.
        return false;
    }

    @Override
    public void start() {
        // Not guarded; the player must already be prepared for start to take effect.
        player.start();
    }

    @Override
    public void stop() {
        // Stop and pause act only while the player is playing; in any other state they do nothing.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void release() {
        // Runs stop, reset and release in that order. reset later works on this same freed object,
        // so use reset instead of release when the wrapper must be reused.
        player.stop();
        player.reset();
        player.release();
    }

    @Override
    public void reset() {
        // Returns the same player to its initial state and reapplies the options and listeners; a
        // new source and prepareAsync are needed afterwards.
        player.stop();
        player.reset();
        initOptions();
    }

    @Override
    public void setVolume(float v) {
        // Applies the same value to both the left and right channels.
        player.setVolume(v, v);
    }

    @Override
    public boolean setDataSource(String uri) {
        // Any Throwable, such as the IOException the player declares, becomes false instead of
        // propagating.
        try {
            Uri srcUri = Uri.parse(uri);
            player.setDataSource(context, srcUri);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setDisplay(SurfaceView view) {
        // The view must not be null; the holder's current surface is handed to the player.
        player.setSurface(view.getHolder().getSurface());
    }

    @Override
    public float getPixelRatio() {
        // Unlike the size getters, this returns a value cached at the last onPrepared.
        return videoSarRatio;
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void seekTo(long time) {
        player.seekTo(time);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public ArrayList<MediaTrack> getAudioTracks() {
        // A null result from the player gives an empty list; title and language are passed on
        // unchanged.
        ArrayList<Track> tracks = player.getAudioTracks();
        ArrayList<MediaTrack> audioTracks = new ArrayList<>();
        if (tracks != null) {
            for (Track track : tracks) {
                audioTracks.add(new MediaTrack(track.getStreamIndex(),
                        track.getTitle(), track.getLanguage(),
                        1));
            }
        }
        return audioTracks;
    }

    @Override
    public void selectAudioTrack(int trackId) {
        if (player != null) {
            if (trackId >= 0) {
                // The position is captured before switching so playback resumes there; the seek is
                // skipped when duration or position is 0, e.g. right at the start.
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                player.selectTrack(trackId);
                if (duration > 0 && position > 0) {
                    player.seekTo(position);
                }
            } else {
                // A negative id deselects the current audio stream, if there is one.
                Track track = player.getCurrentAudioTrack();
                if (track != null) {
                    player.deselectTrack(track.getStreamIndex());
                }
            }
        }
    }

    @Override
    public ArrayList<MediaTrack> getSubtitleTracks() {
        ArrayList<Track> tracks = player.getSubtitleTracks();
        ArrayList<MediaTrack> textTracks = new ArrayList<>();
        if (tracks != null) {
            for (Track track : tracks) {
                textTracks.add(new MediaTrack(track.getStreamIndex(),
                        track.getTitle(), track.getLanguage(),
                        0));
            }
        }
        return textTracks;
    }

    @Override
    public void selectSubtitleTrack(int trackId) {
        if (player != null) {
            if (trackId >= 0) {
                // Unlike audio, the position is restored every time, even when it is 0.
                long position = player.getCurrentPosition();
                player.selectTrack(trackId);
                player.seekTo(position);
            } else {
                Track track = player.getCurrentSubtitleTrack();
                if (track != null) {
                    // The empty subtitle string is sent only when a track was actually deselected.
                    player.deselectTrack(track.getStreamIndex());
                    if (subtitleListener != null) {
                        subtitleListener.onSubtitle("");
                    }
                }
            }
        }
    }

    @Override
    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnSubtitleListener(SubtitleListener listener) {
        subtitleListener = listener;
    }

    @Override
    public void setOnBitmapListener(BitmapListener listener) {
        bitmapListener = listener;
    }

    @Override
    public void setOnErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public MediaTrack getCurrentAudioTrack() {
        if (player != null) {
            Track track = player.getCurrentAudioTrack();
            if (track != null) {
                // Type 1 marks audio and type 0 below marks subtitles, matching getAudioTracks and
                // getSubtitleTracks.
                return new MediaTrack(track.getStreamIndex(), track.getTitle(),
                        track.getLanguage(), 1);
            }
        }
        return null;
    }

    @Override
    public MediaTrack getCurrentSubtitleTrack() {
        if (player != null) {
            Track track = player.getCurrentSubtitleTrack();
            if (track != null) {
                return new MediaTrack(track.getStreamIndex(), track.getTitle(),
                        track.getLanguage(), 0);
            }
        }
        return null;
    }
}
