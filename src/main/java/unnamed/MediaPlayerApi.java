/*
 * The common player contract that ExoMediaPlayer and IjkMediaPlayerWrapper both implement. Callers
 * set listeners and a source, call prepareAsync, then start once onPrepared fires. Track ids are
 * the ids returned by getAudioTracks and getSubtitleTracks. Both implementations turn subtitles
 * off when selectSubtitleTrack gets a negative id, and info codes 1, 2 and 3 mark rendering start,
 * buffering start and buffering end.
 */
package unnamed;

import android.view.SurfaceView;

import java.util.ArrayList;

public interface MediaPlayerApi {
    void selectSubtitleTrack(int trackId);
    void selectAudioTrack(int trackId);
    void start();
    void stop();
    void pause();
    void prepareAsync();
    void release();
    void reset();
    void setVolume(float v);
    boolean setDataSource(String uri);
    void setOnPreparedListener(PreparedListener listener);
    void setDisplay(SurfaceView view);
    float getPixelRatio();
    int getVideoWidth();
    int getVideoHeight();
    long getDuration();
    void seekTo(long position);
    long getCurrentPosition();
    boolean isPlaying();
    void setOnInfoListener(InfoListener listener);
    void setOnCompletionListener(CompletionListener listener);
    void setOnSubtitleListener(SubtitleListener listener);
    void setOnErrorListener(PlayerErrorListener listener);
    MediaTrack getCurrentAudioTrack();
    MediaTrack getCurrentSubtitleTrack();
    void setOnBitmapListener(BitmapListener listener);
    ArrayList<MediaTrack> getAudioTracks();
    ArrayList<MediaTrack> getSubtitleTracks();

    /**
     * Both implementations call onError with no arguments, so the cause of the error is not passed
     * on.
     */
    interface PlayerErrorListener {
        void onError();
    }
}
