/*
 * Adapts a player assembled from three renderers to MediaPlayerApi. The constructor reads the
 * buffer size and the preferred subtitle and audio languages from SettingsPreferences. initPlayer
 * then builds the selector, renderers and the player held in exoPlayer, and registers a listener
 * that turns state reports into info, completion and error callbacks. setDataSource picks a source
 * class by the number ajw.j returns for the URL and hands it to exoPlayer. On the first track
 * report of each playback cycle, the language preferences are applied through the same track
 * getters and selectors that callers use. Track ids are group indices: index 1 of the mapped track
 * info for audio and index 2 for subtitles.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExoMediaPlayer implements MediaPlayerApi {

    /**
     * Null after release until reset rebuilds it; the playback, query and track methods check for
     * null and then do nothing or return 0, an empty list or null.
     */
    private xc exoPlayer;
    private Context context;
    private InfoListener infoListener;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    private PlayerErrorListener errorListener;
    private SubtitleListener subtitleListener;
    /**
     * Filled by the video size callback in initPlayer and set back to 1, 0 and 0 by release, so
     * getPixelRatio returns 1 and the size reads 0 until the first size report.
     */
    private float pixelRatio = 1f;
    private int videoWidth;
    private int videoHeight;
    /**
     * Null means subtitles start switched off; otherwise it is compared as-is with the codes
     * getSubtitleTracks reports.
     */
    private String preferredSubtitleLanguage;
    /**
     * When null, the first track report fills it with the device's default language, and that
     * value then persists into later cycles.
     */
    private String preferredAudioLanguage;
    private ahs trackSelector;
    private final ain bandwidthMeter = new ain();
    private final aii.a dataSourceFactory;
    /**
     * Every initPlayer call reuses these three slots: 0 gets the video size callback and surface
     * messages, 1 gets volume messages, and 2 gets the subtitle cue callback.
     */
    private xt[] renderers = new xt[3];
    private final String userAgent;
    /**
     * Limits the language preferences to the first track report of a playback cycle; it is cleared
     * when a cycle ends and by release.
     */
    private boolean trackSelectionDone;
    /**
     * Stops completion from firing twice when more than one state reports the end; a buffering or
     * ready report clears it.
     */
    private boolean completionNotified;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object and throws
     * if that thread has none, so the player must be created on a looper thread. Its callback
     * returns true, which consumes every message sent to it.
     */
    private final Handler handler = new Handler(message -> true);
    /**
     * Read once here and passed to the slot-0 renderer on every initPlayer, so reset keeps the
     * same value.
     */
    private int bufferMs;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        this.userAgent = ajw.a(context, context.getString(R.string.common_application_name));
        bufferMs = SettingsPreferences.getBufferSize(context);
        preferredSubtitleLanguage = SettingsPreferences.getSubtitlesLocale(context);
        preferredAudioLanguage = SettingsPreferences.getAudioLocale(context);
        // This factory is shared by all sources; types 0 and 1 also get a fresh one from
        // createDataSourceFactory.
        dataSourceFactory = createDataSourceFactory();
        // The player is built right away, so the object can take a source as soon as it is
        // constructed.
        initPlayer();
    }

    private aii.a createDataSourceFactory() {
        return new aip(context, userAgent);
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.a(true);
        }

    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            // Pauses the same way pause does, then makes the call seekTo uses with position 0, so
            // stop leaves the position at the start.
            exoPlayer.a(false);
            exoPlayer.a(0L);
        }

    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.a(false);
        }
    }

    @Override
    public void prepareAsync() {
        if (exoPlayer != null) {
            // Makes the same call as start. onPrepared therefore comes from the video size
            // callback in initPlayer, not from a prepare step.
            exoPlayer.a(true);
        }

    }

    @Override
    public void release() {
        // Prepared, info and completion listeners are dropped, while the error and subtitle
        // listeners stay. After reset, the first three must be set again.
        pixelRatio = 1f;
        videoHeight = 0;
        videoWidth = 0;
        preparedListener = null;
        infoListener = null;
        completionListener = null;
        trackSelector = null;
        trackSelectionDone = false;
        if (exoPlayer != null) {
            exoPlayer.b();
            exoPlayer.c();
            exoPlayer = null;
        }
    }

    @Override
    public void reset() {
        // The new player keeps bufferMs and the language preferences, but a source must be set
        // again.
        release();
        initPlayer();
    }

    @Override
    public void setVolume(float v) {
        // Does nothing when the audio slot is empty or the player has been released.
        if (renderers[1] != null && exoPlayer != null) {
            // message type 2 on the audio renderer sets the volume
            xc.a message = new xc.a(renderers[1], 2, v);
            exoPlayer.a(new xc.a[]{message});
        }
    }

    @Override
    public boolean setDataSource(String url) {
        // Null or empty input returns false without touching the player.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("/")) {
            url = "file://" + url;
        }
        int type = ajw.j(url);
        Uri uri = Uri.parse(url);
        ade mediaSource;
        // Each of the types 0 to 3 builds a different source class, and all of them report through
        // handler; any other type returns false before exoPlayer is touched.
        switch (type) {
            case 2:
                mediaSource = new afg(uri, dataSourceFactory, handler, null);
                break;
            case 3:
                mediaSource = new adc(uri, dataSourceFactory, new zb(),
                        handler, null);

                break;
            case 1:
                mediaSource = new afu(uri, createDataSourceFactory(),
                        new afr.a(dataSourceFactory), handler, null);

                break;
            case 0:
                mediaSource = new aef(uri, createDataSourceFactory(),
                        new aei.a(dataSourceFactory), handler, null);
                break;
            default:
                return false;
        }
        // exoPlayer is not checked here, so after release, call reset before setting a source.
        exoPlayer.a(mediaSource);
        return true;
    }

    /**
     * Each call creates a new selector, load control and player and overwrites all three renderer
     * slots; the constructor and reset are its only callers.
     */
    private void initPlayer() {
        ahq.a selectionFactory = new ahq.a(bandwidthMeter);
        trackSelector = new ahs(selectionFactory);
        wz loadControl = new wz();
        renderers[0] = new akc(
                context,
                acd.a,
                bufferMs,
                handler,
                new ake() {
                    @Override
                    public void a(yq counters) {

                    }

                    @Override
                    public void a(int droppedFrames, long elapsedMs) {

                    }

                    @Override
                    public void a(xh format) {

                    }

                    @Override
                    public void b(yq counters) {

                    }

                    @Override
                    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        // Stores the size and ratio, then fires onPrepared, so onPrepared runs on
                        // every size report rather than once per source.
                        videoWidth = width;
                        videoHeight = height;
                        pixelRatio = pixelWidthHeightRatio;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(ExoMediaPlayer.this);
                        }
                    }

                    @Override
                    public void a(Surface surface) {

                    }

                    @Override
                    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

                    }
                },
                5);
        renderers[1] = new yi(
                acd.a);
        // Cue lists go to updateSubtitles; this renderer is handed the Looper of handler.
        renderers[2] = new agj(this::updateSubtitles, handler.getLooper(),
                agf.a);
        exoPlayer = xd.a(
                renderers, trackSelector, loadControl);
        exoPlayer.a(new xr.a() {
            // True while the last state reported was buffering, so info 2 and info 3 each fire
            // once per run of buffering reports.
            private boolean wasBuffering;

            @Override
            public void a(xx timeline, Object manifest, int reason) {

            }

            @Override
            public void a(adm trackGroups, ahw trackSelections) {
                if (!trackSelectionDone) {
                    // Set before the selections below, so later track reports in the same cycle
                    // leave the caller's choices alone.
                    trackSelectionDone = true;
                    if (exoPlayer == null || trackSelector == null) {
                        return;
                    }
                    if (preferredSubtitleLanguage != null) {
                        // The first track whose code equals the preference is selected; with no
                        // match the current selection stays.
                        for (MediaTrack track : getSubtitleTracks()) {
                            if (preferredSubtitleLanguage.equals(track.getLanguageCode())) {
                                selectSubtitleTrack(track.getTrackId());
                                break;
                            }
                        }
                    } else {
                        // Makes the same two calls as selectSubtitleTrack with a negative id,
                        // which starts playback with subtitles off.
                        trackSelector.b(2, true);
                        trackSelector.b(2);
                    }
                    if (preferredAudioLanguage == null) {
                        // getISO3Language gives three-letter codes such as eng; the value is
                        // stored in the field, so later cycles skip this step.
                        preferredAudioLanguage = Locale.getDefault().getISO3Language();
                    }
                    for (MediaTrack track : getAudioTracks()) {
                        if (preferredAudioLanguage.equals(track.getLanguageCode())) {
                            selectAudioTrack(track.getTrackId());
                            break;
                        }
                    }
                }
            }

            // playback state: 1 idle, 2 buffering, 3 ready, 4 ended
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // Example: the states 2, 2, 3, 4, 4 give info 2 once, info 3 once and one
                // completion, because wasBuffering and completionNotified suppress the repeats.
                switch (playbackState) {
                    case 4:
                        if (completionListener != null && !completionNotified) {
                            completionNotified = true;
                            completionListener.onCompletion(ExoMediaPlayer.this);
                        }
                        wasBuffering = false;
                        trackSelectionDone = false;
                        break;
                    case 2:
                        if (infoListener != null && !wasBuffering) {
                            infoListener.onInfo(ExoMediaPlayer.this, 2);
                        }
                        wasBuffering = true;
                        completionNotified = false;
                        break;
                    case 3:
                        if (infoListener != null && wasBuffering) {
                            infoListener.onInfo(ExoMediaPlayer.this, 3);
                        }
                        // Info 1 is sent on every ready report while the call isPlaying uses
                        // returns true, not just the first one.
                        if (infoListener != null && exoPlayer.a()) {
                            infoListener.onInfo(ExoMediaPlayer.this, 1);
                        }
                        wasBuffering = false;
                        completionNotified = false;
                        break;
                    case 1:
                        // Idle counts as an end only when it comes straight after buffering; idle
                        // reached from ready or ended sends nothing.
                        if (wasBuffering) {
                            if (infoListener != null) {
                                infoListener.onInfo(ExoMediaPlayer.this, 3);
                            }
                            if (completionListener != null && !completionNotified) {
                                completionNotified = true;
                                completionListener.onCompletion(ExoMediaPlayer.this);
                            }
                            wasBuffering = false;
                            trackSelectionDone = false;
                        }
                        break;
                }
            }

            @Override
            public void a(boolean isLoading) {

            }

            @Override
            public void a(xq playbackParameters) {

            }

            @Override
            public void a(int repeatMode) {

            }

            @Override
            public void a() {

            }

            @Override
            public void a(xb error) {
                // The error object is not passed on; listeners get only the bare call.
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        });
    }

    /**
     * Joins the text of every cue with newlines and trims the result, so the cues Hi and There
     * give Hi, a newline, and There. An empty list sends an empty string.
     */
    private void updateSubtitles(List<afz> cues) {
        StringBuilder builder = new StringBuilder();
        for (afz cue : cues) {
            builder.append(cue.a).append("\n");
        }

        if (subtitleListener != null) {
            subtitleListener.onSubtitle(builder.toString().trim());
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setDisplay(SurfaceView view) {
        // Does nothing once the player has been released.
        if (exoPlayer == null) {
            return;
        }
        Surface surface = null;
        if (view != null) {
            surface = view.getHolder().getSurface();
        }
        // message type 1 on the video renderer sets the output surface
        xc.a message = new xc.a(renderers[0], 1, surface);
        // A null view sends the surface message through exoPlayer.b; a real surface goes through
        // the same one-element array call that setVolume uses.
        if (surface == null) {
            exoPlayer.b(message);
        } else {
            exoPlayer.a(new xc.a[]{message});
        }
    }

    @Override
    public float getPixelRatio() {
        return pixelRatio;

    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public long getDuration() {
        return exoPlayer != null ? exoPlayer.f() : 0L;
    }

    @Override
    public void seekTo(long time) {
        if (exoPlayer != null)
            exoPlayer.a(time);
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.g() : 0L;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.a();
    }

    @Override
    public ArrayList<MediaTrack> getAudioTracks() {
        ArrayList<MediaTrack> audioTracks = new ArrayList<>();
        // Returns an empty list, never null, when the player is released or no track info exists
        // yet.
        if (exoPlayer == null || trackSelector == null) {
            return audioTracks;
        }
        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return audioTracks;
        }
        // Each group's index in this list becomes its track id, which selectAudioTrack takes back.
        adm rendererTracks = mappedTrackInfo.a(
                1);
        if (rendererTracks != null && rendererTracks.b != 0) {
            for (int i = 0; i < rendererTracks.b; i++) {
                adl trackGroup = rendererTracks.a(i);
                // Groups with no formats are skipped but still use up an index, so ids can have
                // gaps; only the first format's language is read.
                if (trackGroup.a > 0) {
                    xh format = trackGroup.a(0);
                    // An empty or und language is reported as an empty code.
                    if (TextUtils.isEmpty(format.y) || "und".equals(format.y)) {
                        audioTracks.add(new MediaTrack(i, "", "", 1));
                    } else {
                        audioTracks.add(new MediaTrack(i, "", format.y,
                                1));
                    }

                }
            }
        }
        return audioTracks;
    }

    @Override
    public void selectAudioTrack(int trackId) {
        if (exoPlayer == null || trackSelector == null) {
            return;
        }
        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return;
        }
        adm rendererTracks = mappedTrackInfo.a(
                1);
        if (rendererTracks != null) {
            // Ids outside 0 to count minus 1 are ignored, negative ones included, so audio cannot
            // be switched off here.
            if (trackId >= 0 && trackId <= rendererTracks.b - 1) {
                ahq.a selectionFactory = new ahq.a(
                        bandwidthMeter);
                // Uses a new selection factory on the shared bandwidth meter; the override's field
                // b holds the group index, which getCurrentAudioTrack reads back.
                ahu.b override = new ahu.b(
                        selectionFactory, trackId, 0);
                trackSelector.a(1, rendererTracks, override);
            }
        }

    }

    @Override
    public ArrayList<MediaTrack> getSubtitleTracks() {
        ArrayList<MediaTrack> subtitleTracks = new ArrayList<>();
        if (exoPlayer == null || trackSelector == null) {
            return subtitleTracks;
        }
        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return subtitleTracks;
        }
        adm rendererTracks = mappedTrackInfo.a(
                2);
        if (rendererTracks != null && rendererTracks.b != 0) {
            for (int i = 0; i < rendererTracks.b; i++) {
                adl trackGroup = rendererTracks.a(i);
                if (trackGroup.a > 0) {
                    xh format = trackGroup.a(0);
                    if (TextUtils.isEmpty(format.y) || "und".equals(format.y)) {
                        subtitleTracks.add(new MediaTrack(i, "", "", 0));
                    } else {
                        subtitleTracks.add(new MediaTrack(i, "", format.y,
                                0));
                    }

                }
            }
        }
        return subtitleTracks;
    }

    @Override
    public void selectSubtitleTrack(int trackId) {
        if (exoPlayer == null || trackSelector == null) {
            return;
        }

        // Any negative id switches subtitles off and returns before any track info is needed.
        if (trackId < 0) {
            trackSelector.b(2, true);
            trackSelector.b(2);
            return;
        }

        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return;
        }

        adm rendererTracks = mappedTrackInfo.a(
                2);
        if (rendererTracks != null) {
            if (trackId >= 0 && trackId <= rendererTracks.b - 1) {
                // Passes false where the negative-id path passes true, then installs the override
                // for the chosen group.
                trackSelector.b(2, false);
                ahq.a selectionFactory = new ahq.a(
                        bandwidthMeter);
                ahu.b override = new ahu.b(
                        selectionFactory, trackId, 0);
                trackSelector.a(2, rendererTracks, override);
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

    /**
     * This player produces no bitmaps, so the listener is not stored.
     */
    @Override
    public void setOnBitmapListener(BitmapListener listener) {

    }

    @Override
    public void setOnErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public MediaTrack getCurrentAudioTrack() {
        if (exoPlayer == null || trackSelector == null) {
            return null;
        }
        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return null;
        }

        adm rendererTracks = mappedTrackInfo.a(
                1);

        if (rendererTracks != null && rendererTracks.b != 0) {
            int groupIndex = 0;
            // With no override stored, group 0 is reported as the current track.
            ahu.b override = trackSelector.b(1, rendererTracks);
            if (override != null) {
                groupIndex = override.b;
            }
            xh format = rendererTracks.a(groupIndex).a(0);
            if (TextUtils.isEmpty(format.y) || "und".equals(format.y)) {
                return new MediaTrack(groupIndex, "", "", 1);
            } else {
                return new MediaTrack(groupIndex, "", format.y, 1);
            }
        }
        return null;
    }

    @Override
    public MediaTrack getCurrentSubtitleTrack() {
        if (exoPlayer == null || trackSelector == null) {
            return null;
        }
        // Returns null when trackSelector.a(2) is true, before any track info is read.
        if (trackSelector.a(2)) {
            return null;
        }
        ahu.a mappedTrackInfo = trackSelector.a();
        if (mappedTrackInfo == null) {
            return null;
        }

        adm rendererTracks = mappedTrackInfo.a(
                2);

        if (rendererTracks != null && rendererTracks.b != 0) {
            int groupIndex = 0;
            ahu.b override = trackSelector.b(2, rendererTracks);
            if (override != null) {
                groupIndex = override.b;
            }
            xh format = rendererTracks.a(groupIndex).a(0);
            if (TextUtils.isEmpty(format.y) || "und".equals(format.y)) {
                return new MediaTrack(groupIndex, "", "", 0);
            } else {
                return new MediaTrack(groupIndex, "", format.y, 0);
            }
        }
        return null;
    }
}
