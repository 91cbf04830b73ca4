/*
 * Adapts Android's MediaPlayer to the MediaPlayerApi interface. The constructor creates one
 * MediaPlayer and routes its callbacks through private notify methods to the listeners held in
 * fields, turning MediaPlayer info codes into 1, 2 and 3. A stopped flag is set by stop, reset and
 * release and cleared by start and pause, and it keeps completion callbacks from firing after an
 * explicit stop. Track listing and selection use MediaPlayer's track calls behind a Lollipop
 * API-level check, and they return null rather than empty lists. seekTo reports buffering start
 * itself and the seek-complete callback reports buffering end, so listeners see a matched pair
 * around each seek.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.view.SurfaceView;

import java.util.ArrayList;

public class AndroidMediaPlayer implements MediaPlayerApi {

    /**
     * The one MediaPlayer for this object's lifetime; release frees it and nothing here creates a
     * new one.
     */
    private MediaPlayer player;

    private PreparedListener preparedListener;
    private InfoListener infoListener;
    private CompletionListener completionListener;
    private BitmapListener bitmapListener;
    private SubtitleListener subtitleListener;
    private PlayerErrorListener errorListener;

    /**
     * Starts true, so a completion callback that arrives before start() is dropped; only start and
     * pause clear it.
     */
    private boolean stopped = true;

    public AndroidMediaPlayer() {
        player = new MediaPlayer();
        registerListeners();
    }

    /**
     * Called from the constructor and again from reset(), which re-attaches every callback to the
     * same player.
     */
    private void registerListeners() {
        player.setOnCompletionListener(mp -> notifyCompletion(mp));
        player.setOnPreparedListener(mediaPlayer -> notifyPrepared(mediaPlayer));
        player.setOnInfoListener((mp, what, extra) -> notifyInfo(mp, what, extra));
        player.setOnErrorListener((mp, what, extra) -> notifyError(mp, what, extra));
        player.setOnTimedTextListener((mp, text) -> notifySubtitle(mp, text));
        // A finished seek is reported as MEDIA_INFO_BUFFERING_END, which notifyInfo maps to code
        // 3, pairing with the code 2 that seekTo sends before seeking.
        player.setOnSeekCompleteListener(mp -> notifyInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0));
    }

    private void notifyCompletion(MediaPlayer mp) {
        if (completionListener != null && !stopped) {
            completionListener.onCompletion(this);
        }
    }

    private void notifyPrepared(MediaPlayer mp) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    /**
     * Maps three MediaPlayer codes to this API's codes (rendering start to 1, buffering start to
     * 2, buffering end to 3) and ignores all others; it always returns true, marking the info as
     * handled.
     */
    private boolean notifyInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (infoListener != null) {
                    infoListener.onInfo(this, 1);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (infoListener != null) {
                    infoListener.onInfo(this, 2);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (infoListener != null) {
                    infoListener.onInfo(this, 3);
                }
                break;
        }
        return true;
    }

    /**
     * what and extra are dropped, so the error listener gets no detail; returning true marks the
     * error as handled, so MediaPlayer does not also call its completion listener.
     */
    private boolean notifyError(MediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            errorListener.onError();
        }
        return true;
    }

    private void notifySubtitle(MediaPlayer mediaPlayer, TimedText text) {
        if (subtitleListener != null && text != null) {
            subtitleListener.onSubtitle(text.getText());
        }
    }

    @Override
    public void start() {
        // Cleared before starting so the end of this playback is reported to the completion
        // listener.
        stopped = false;
        player.start();

    }

    @Override
    public void stop() {
        stopped = true;
        // MediaPlayer.stop is called only while playing; the stopped flag is set either way, so
        // completion stays muted.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void pause() {
        // Pause also clears stopped, so a completion that arrives after a pause still reaches the
        // listener.
        stopped = false;
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public float getPixelRatio() {
        // No pixel aspect is read from the stream here; square pixels, 1, are always reported.
        return 1;
    }

    @Override
    public void release() {
        stopped = true;
        // Reset before release brings the player back to idle before its resources are freed.
        player.reset();
        player.release();
    }

    @Override
    public void reset() {
        stopped = true;
        // Order is stop, reset, then re-register callbacks; afterwards the player is idle and can
        // take a new setDataSource.
        player.stop();
        player.reset();
        registerListeners();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }


    /**
     * Any Throwable, such as an IllegalStateException from a player that is not idle, becomes
     * false instead of propagating.
     */
    @Override
    public boolean setDataSource(String path) {
        try {
            player.setDataSource(path);
            return true;
        } catch(Throwable e) {
            return false;
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setDisplay(SurfaceView holder) {
        // The Surface comes from the view's SurfaceHolder, so the view must be non-null.
        player.setSurface(holder.getHolder().getSurface());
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
    public void seekTo(long position) {
        // Reports buffering start (2) before the seek; the seek-complete callback later reports 3.
        if (infoListener != null) {
            infoListener.onInfo(this, 2);
        }
        // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed by a cast.
        player.seekTo((int) position);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Returns null instead of throwing when getTrackInfo fails, for example in a player state
     * where tracks are not known yet.
     */
    private MediaPlayer.TrackInfo[] getTrackInfos() {
        MediaPlayer.TrackInfo[] infos = null;
        try {
            infos = player.getTrackInfo();
        } catch (Exception e) {}
        return infos;
    }

    @Override
    public ArrayList<MediaTrack> getAudioTracks() {
        // Returns null, not an empty list, when the API level is below Lollipop, track info is
        // unavailable or no audio track exists.
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaPlayer.TrackInfo[] infos = getTrackInfos();
            if (infos != null) {
                ArrayList<MediaTrack> tracks = new ArrayList<>();
                for (int i = 0; i < infos.length; i++) {
                    final MediaPlayer.TrackInfo info = infos[i];
                    if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        // i is the position in the full track-info array, not among audio tracks
                        // only, because selectTrack and deselectTrack take that overall index; the
                        // last argument is 1 here and 0 for subtitles.
                        tracks.add(new MediaTrack(i, null, info.getLanguage(), 1));
                    }
                }
                if (!tracks.isEmpty()) {
                    return tracks;
                }
            }
        }
        return null;
    }

    @Override
    public void selectAudioTrack(int index) {
        // Needs Lollipop for getSelectedTrack, as the listing methods do.
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getSelectedTrack gives a negative value when no audio track is selected, and then
            // the deselect step is skipped.
            int currentTrack = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            if (currentTrack >= 0) {
                player.deselectTrack(currentTrack);
            }
            player.selectTrack(index);
        }
    }

    @Override
    public ArrayList<MediaTrack> getSubtitleTracks() {
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaPlayer.TrackInfo[] infos = getTrackInfos();
            if (infos != null) {
                ArrayList<MediaTrack> tracks = new ArrayList<>();
                for (int i = 0; i < infos.length; i++) {
                    final MediaPlayer.TrackInfo info = infos[i];
                    if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                        tracks.add(new MediaTrack(i, null, info.getLanguage(), 0));
                    }
                }
                if (!tracks.isEmpty()) {
                    return tracks;
                }
            }
        }
        return null;
    }

    @Override
    public void selectSubtitleTrack(int index) {
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same steps as selectAudioTrack, applied to the subtitle track type; index is the
            // overall index from getSubtitleTracks.
            int currentTrack = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            if (currentTrack >= 0) {
                player.deselectTrack(currentTrack);
            }
            player.selectTrack(index);
        }
    }

    @Override
    public void setOnInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnSubtitleListener(SubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    @Override
    public void setOnBitmapListener(BitmapListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    @Override
    public void setOnErrorListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public MediaTrack getCurrentAudioTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && player != null) {
            try {
                int currentTrack = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                // A negative selected index makes this array access throw, and the catch turns
                // that into null, as it does for any other failure.
                MediaPlayer.TrackInfo info = player.getTrackInfo()[currentTrack];
                return new MediaTrack(currentTrack, null, info.getLanguage(), 1);
            } catch (Throwable e) {

            }
        }
        return null;
    }

    @Override
    public MediaTrack getCurrentSubtitleTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && player != null) {
            try {
                int currentTrack = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
                // With no subtitle selected, the negative index throws here and the method returns
                // null.
                MediaPlayer.TrackInfo info = player.getTrackInfo()[currentTrack];
                return new MediaTrack(currentTrack, null, info.getLanguage(), 0);
            } catch (Throwable e) {

            }
        }
        return null;
    }
}
