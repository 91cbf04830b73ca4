/*
 * Runs the TV screen's video player under each of the three engines chosen in the player setting,
 * 0, 1 and 2, checked as the Android, Ijk and Exo wrappers. It also covers failure to open or
 * build an engine and the player's controls: the centre button, the media key, audio focus, the
 * settings panel with its fit, info and audio-track pages, rewind and the seek bar. Each test
 * first calls watch, which signs in, stores the engine, opens channel 101 and raises the video
 * surface. Tests then read private VideoPlayerView fields by reflection to reach the engine and
 * its playbackState. Stream descriptions go in through ShadowMediaPlayer or StreamCatalog and are
 * cleared after each test.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StreamCatalog;
import stubs.Host;
import unnamed.AndroidMediaPlayer;
import unnamed.ExoMediaPlayer;
import unnamed.IjkMediaPlayerWrapper;
import unnamed.InfoFragment;
import unnamed.MediaPlayerApi;
import unnamed.SettingsPreferences;
import unnamed.TrackListFragment;
import unnamed.VideoFitFragment;

/** The video player: each engine of the player setting, its failures, and its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
    /**
     * The URL of channel 101's stream. androidStream and StreamCatalog.put describe the stream
     * under this key.
     */
    private static final String FIRST_NEWS = "http://stream.example/live/101.m3u8";

    @Rule
    public final Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by watch, so each test must call watch before using it.
     */
    private TvActivity activity;
    private VideoPlayerView player;

    @After
    public void forgetStreams()
    {
        // Stream descriptions put in by one test would otherwise still apply in the next.
        StreamCatalog.clear();
    }

    /** Signs in with the engine picked in the player settings and opens a channel on the TV screen, as a reminder does; then the surface comes up. */
    private void watch(int engine)
    {
        Host.login("demo", "demo123");
        SettingsPreferences.setPlayer(app, engine);
        // The channelID extra opens channel 101 directly, the way a reminder's notification opens
        // a channel.
        activity = Robolectric.buildActivity(TvActivity.class, new Intent(app, TvActivity.class).putExtra("channelID", 101)).setup().get();
        player = activity.findViewById(R.id.video_player);
        SurfaceView surface = player.findViewById(R.id.av_player);
        // The fake surface holder only records callbacks, so each is told of the surface by hand.
        // Without this, the player would have no surface to attach to.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** A field of the player view: its engine, or the state its centre button and loading layer show. */
    private Object read(String name)
    {
        try
        {
            // The name must match a field declared on VideoPlayerView itself. Inherited fields are
            // not found by getDeclaredField.
            Field field = VideoPlayerView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(player);
        }
        catch (ReflectiveOperationException e)
        {
            // A missing or unreadable field fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private MediaPlayerApi engine()
    {
        // The view's engine is kept in its field named player.
        return (MediaPlayerApi) read("player");
    }

    /** Describes the channel's stream to the platform player: it renders its first frame at once. */
    private static void androidStream()
    {
        // The duration is 3,600,000 ms, one hour, and the preparation delay is 0, so prepare
        // completes at once.
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        // The rendering-start info is scheduled 1 ms into playback, which lets the view leave
        // loading almost immediately.
        stream.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Only this URL is described. A source with no media info cannot be opened by the platform
        // shadow, which the error-state test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST_NEWS), stream);
    }

    private void click(int id)
    {
        player.findViewById(id).performClick();
    }

    /** The centre button shows "pause" only while the stream plays. */
    private boolean showsPause()
    {
        // The pause drawable is told apart from the play drawable by the resource id it was
        // created from.
        return shadowOf(((ImageView) player.findViewById(R.id.iv_play_pause)).getDrawable()).getCreatedFromResId() == R.drawable.v_ic_play_pause_pause;
    }

    private String title()
    {
        // Titles read like "1  First News", with the channel number, two spaces and the name.
        return ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theAndroidPlayerPlaysTheChannel()
    {
        // The stream must be described before watch, because the engine sets its source while the
        // screen opens.
        androidStream();
        watch(0);
        Host.await(this::showsPause);
        assertEquals("1  First News", title());
        assertTrue(engine() instanceof AndroidMediaPlayer && engine().isPlaying());

        // A seek ends in the playing state, which stops the loading watchdog, and the stream plays on.
        engine().seekTo(600_000);
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // After idling 25 seconds from 600,000 ms, the position must have reached 625,000 ms. That
        // shows the stream kept playing instead of stalling after the seek.
        Host.await(() -> (int) read("playbackState") == 3 && engine().isPlaying() && engine().getCurrentPosition() >= 625_000);
    }

    @Test
    public void theIjkPlayerPlaysTheChannel()
    {
        watch(1);
        Host.await(this::showsPause);
        assertTrue(engine() instanceof IjkMediaPlayerWrapper && engine().isPlaying());
    }

    @Test
    public void theExoPlayerPlaysTheChannel()
    {
        watch(2);
        Host.await(this::showsPause);
        assertTrue(engine() instanceof ExoMediaPlayer && engine().isPlaying());
    }

    @Test
    public void aStreamTheEngineCannotOpenEndsInTheErrorStateAndTheCentreButtonStartsItAgain()
    {
        watch(0);
        // No media info has been added yet, so the engine fails on the URL and the view's
        // playbackState reaches 5.
        Host.await(() -> (int) read("playbackState") == 5);
        // Describing the stream now lets the retry from the centre button open it.
        androidStream();
        click(R.id.iv_play_pause);
        Host.await(this::showsPause);
    }

    @Test
    public void aPlayerThatCannotBeBuiltIsReported()
    {
        // Every platform MediaPlayer creation throws, so engine 0 cannot be built at all.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            throw new IllegalStateException("no media server");
        });
        watch(0);
        // The failure surfaces as this exact toast text.
        assertEquals("Can't load player. Try another player.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCentreButtonPausesAndResumes()
    {
        watch(1);
        Host.await(this::showsPause);
        click(R.id.iv_play_pause);
        Host.await(() -> !showsPause());
        assertFalse(engine().isPlaying());
        click(R.id.iv_play_pause);
        Host.await(this::showsPause);
        assertTrue(engine().isPlaying());
    }

    @Test
    public void thePlayPauseMediaKeyPausesAndResumes()
    {
        watch(1);
        Host.await(this::showsPause);
        // A network event while the network is up leaves nothing to resume after the pause below.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // Only the key press, ACTION_DOWN, is sent here. The release follows separately below.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The receiver is called directly, so no broadcast routing is involved.
        new VideoPlayerView.MediaButtonIntentReceiver().onReceive(app, key);
        Host.await(() -> !showsPause() && !engine().isPlaying());
        // Neither the key's release nor the next network event resumes the stream.
        new VideoPlayerView.MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        Host.settle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertFalse(engine().isPlaying());
        // The same press toggles the paused stream back to playing.
        new VideoPlayerView.MediaButtonIntentReceiver().onReceive(app, key);
        Host.await(() -> showsPause() && engine().isPlaying());
    }

    @Test
    public void focusReturningResumesOnlyWhatItsLossStopped()
    {
        watch(1);
        Host.await(this::showsPause);
        // A full loss stops a playing stream, so the following gain resumes it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.await(this::showsPause);
        // Here the user pauses first, so the transient loss stops nothing. The gain must therefore
        // leave the stream paused.
        click(R.id.iv_play_pause);
        Host.await(() -> !showsPause());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(engine().isPlaying());
    }

    @Test
    public void theSettingsPanelOpensOnTheFitPageWhoseChoiceIsKept()
    {
        watch(1);
        Host.await(this::showsPause);
        click(R.id.iv_settings);
        // The panel opens only after the view reports it visible, so the fragment is checked after
        // this wait.
        Host.await(player::isSettingsVisible);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_placeholder) instanceof VideoFitFragment);
        // Choosing the frame option is stored at once as video fit 1.
        activity.findViewById(R.id.menu_video_fit_frame).performClick();
        assertEquals(1, SettingsPreferences.getVideoFit(app));
        click(R.id.ib_close);
        Host.await(() -> !player.isSettingsVisible());
    }

    @Test
    public void theInfoPageOfTheSettingsPanelIsConfirmedAndClosesThePanel()
    {
        watch(1);
        Host.await(this::showsPause);
        click(R.id.iv_settings);
        Host.await(player::isSettingsVisible);
        click(R.id.rb_info);
        Host.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_placeholder) instanceof InfoFragment);
        // Confirming on the info page closes the whole panel, not just the page.
        activity.findViewById(R.id.button_confirm).performClick();
        Host.await(() -> !player.isSettingsVisible());
    }

    @Test
    public void theSettingsPanelListsTheAudioTracksAndSwitchesToTheChosenOne()
    {
        // Describes the stream with two audio languages, eng and fra, so the audio page has two
        // rows.
        StreamCatalog.put(FIRST_NEWS, 0, 1280, 720, new String[]{"eng", "fra"}, new String[0]);
        watch(1);
        // The audio tab is awaited as well as playback, because it only shows once the stream's
        // tracks are known.
        Host.await(() -> showsPause() && player.findViewById(R.id.rb_audio).getVisibility() == View.VISIBLE);
        click(R.id.iv_settings);
        Host.await(player::isSettingsVisible);
        click(R.id.rb_audio);
        Host.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_placeholder) instanceof TrackListFragment);
        ViewGroup tracks = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_placeholder).getView();
        // One row per audio track.
        assertEquals(2, tracks.getChildCount());
        assertEquals("eng", player.getCurrentAudioTrack().getLanguageCode());
        // The first row is checked because the current track, eng, is the first one.
        assertTrue(((CompoundButton) tracks.getChildAt(0)).isChecked());
        // Clicking a row switches the player's audio track at once, without further waiting.
        tracks.getChildAt(1).performClick();
        assertEquals("fra", player.getCurrentAudioTrack().getLanguageCode());
    }

    @Test
    public void thePreferredAudioLanguageIsChosenWhenTheStreamStarts()
    {
        StreamCatalog.put(FIRST_NEWS, 0, 1280, 720, new String[]{"eng", "fra"}, new String[0]);
        // With fra preferred, the second track is chosen at start instead of the first.
        SettingsPreferences.setAudioLocale(app, "fra");
        watch(1);
        Host.await(this::showsPause);
        assertEquals("fra", player.getCurrentAudioTrack().getLanguageCode());
    }

    @Test
    public void theExoPlayerChoosesThePreferredAudioLanguageForEachStreamItIsReset()
    {
        StreamCatalog.put(FIRST_NEWS, 0, 1280, 720, new String[]{"eng", "fra"}, new String[0]);
        SettingsPreferences.setAudioLocale(app, "fra");
        // The wrapper is built directly, outside any view, and released at the end.
        ExoMediaPlayer exo = new ExoMediaPlayer(app);
        // As the player view loads each stream: reset, then the new source.
        for (int stream = 0; stream < 2; stream++)
        {
            exo.reset();
            exo.setDataSource(FIRST_NEWS);
            // Track selection completes on the main looper, so it is run before the current track
            // is read.
            ShadowLooper.idleMainLooper();
            // Checking on both passes shows the preference is applied again after each reset, not
            // only to the first stream.
            assertEquals("fra", exo.getCurrentAudioTrack().getLanguageCode());
        }
        exo.release();
    }

    @Test
    public void rewindStepsToTheNextChannelWhichThenPlays()
    {
        watch(1);
        Host.await(this::showsPause);
        click(R.id.iv_rewind);
        // Rewind moves from channel 1 to "2  World Report", and the new channel must also reach
        // playing.
        Host.await(() -> "2  World Report".equals(title()) && showsPause());
    }

    @Test
    public void theSeekBarMovesAStreamWithALength()
    {
        // A length of 600,000 ms gives the seek bar something to move. A single empty language
        // name is also given.
        StreamCatalog.put(FIRST_NEWS, 600_000, 1280, 720, new String[]{""}, new String[0]);
        watch(1);
        Host.await(this::showsPause);
        View bar = player.findViewById(R.id.v_seek_bar);
        // The touch needs a laid-out bar, since its x coordinate is derived from the width.
        Host.await(() -> bar.isShown() && bar.getWidth() > 0);
        // Touching the middle of the bar targets half the length: 600,000 / 2 = 300,000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        long position = player.getCurrentPosition();
        // A ±10,000 ms window around 300,000 allows for rounding, and the message shows the actual
        // position on failure.
        assertTrue(String.valueOf(position), position >= 290_000 && position <= 310_000);
    }
}
