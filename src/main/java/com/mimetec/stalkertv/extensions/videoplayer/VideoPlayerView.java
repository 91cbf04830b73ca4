/*
 * Plays a PlaybackSession in a full-screen overlay. The overlay has a SurfaceView for video, top
 * and bottom bars, a seek panel, a center play/pause control and a settings panel whose body is a
 * fragment that receives this view's id. The MediaPlayerApi exists only between surfaceCreated and
 * surfaceDestroyed, so a play that follows setContent can wait in playWhenReady until
 * onPlayerReady. The playbackState field changes only through setState and drives control
 * visibility, keep-screen-on, media-session state and the center icon's click handler. Timer tasks
 * post to the main looper to hide controls, poll position every 500 ms and end a 20 s prepare.
 * Audio focus, media-button broadcasts, connectivity changes and gestures all end up in play,
 * pause or sendSeekKey.
 */
package com.mimetec.stalkertv.extensions.videoplayer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimetec.guard.NativeGuard;
import com.mimetec.stalkertv.extensions.views.ImageCheckBox;
import com.mimetec.stalkertv.extensions.views.MenuRadioButton;
import com.mimetec.stalkertv.extensions.views.RadioGroupFocused;
import com.mimetec.stalkertv.extensions.views.Slider;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.MediaPlayerApi;
import unnamed.MediaTrack;
import unnamed.PlaybackSession;
import unnamed.FocusListener;
import unnamed.StopListener;
import unnamed.TimeChangeListener;
import unnamed.R;
import unnamed.InfoFragment;
import unnamed.VideoFitFragment;
import unnamed.TrackListFragment;
import unnamed.AutoRotateListener;
import unnamed.Toaster;
import unnamed.ThemeConfig;
import unnamed.ScreenUtils;
import unnamed.SettingsPreferences;
import unnamed.Localizer;
import unnamed.SystemInfo;
import unnamed.DeviceUtils;
import unnamed.AppHelper;
import unnamed.ViewAnimator;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import android.support.v4.app.Fragment;
import unnamed.ErrorLogger;

public class VideoPlayerView extends FrameLayout implements AudioManager.OnAudioFocusChangeListener, SurfaceHolder.Callback {
    private static final int randomSeed = new Random().nextInt(600000 - 0 + 1) + 0;
    /**
     * Broadcast actions that MediaButtonIntentReceiver sends for hardware media keys and that
     * handleIntent switches on. Dispatch compares the exact string, so these values must match in
     * both places.
     */
    private static final String ACTION_PLAY_PAUSE = "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE";
    private static final String ACTION_PLAY = "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY";
    private static final String ACTION_PAUSE = "com.mimetec.stalkertv.VideoPlayerView.ACTION_PAUSE";
    private static final String ACTION_NEXT = "com.mimetec.stalkertv.VideoPlayerView.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "com.mimetec.stalkertv.VideoPlayerView.ACTION_PREVIOUS";
    /**
     * Values of playbackState. They serve only as switch labels, so their numeric order means
     * nothing. IDLE follows setContent(null). STOPPED follows a new session, completion, surface
     * loss or focus loss. FINISHED_ERROR follows a failed load, a player error or the 20 s
     * preparing timeout.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PLAYBACK_PREPARING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_FINISHED_ERROR = 5;
    /**
     * Values of interfaceMode. AUTO_HIDE lets the 3 s timer hide the bars, CONTROLS_LOCKED forces
     * them visible and CONTROLS_HIDDEN forces them hidden. setControlsVisible applies this
     * override before it looks at its argument.
     */
    private static final int MODE_AUTO_HIDE = 0;
    private static final int MODE_CONTROLS_LOCKED = 1;
    private static final int MODE_CONTROLS_HIDDEN = 2;
    private int interfaceMode = MODE_AUTO_HIDE;
    /**
     * Hold the current aspect override and fit mode, seeded from SettingsPreferences in initView
     * before any getValue call, because an unseeded subject would return null and fail on
     * unboxing. getSurfaceSize and the double-tap handler read them synchronously. videoFit is
     * also observed while the view is attached.
     */
    private BehaviorSubject<Integer> aspectRatio = BehaviorSubject.create();
    private BehaviorSubject<Integer> videoFit = BehaviorSubject.create();
    private SurfaceView surfaceView;
    private TextView positionView;
    private TextView durationView;
    private TextView titleView;
    private TextView secondaryTitleView;
    private TextView settingsTitleView;
    private TextView infoTextView;
    private TextView subtitleTextView;
    private ImageView playPauseIcon;
    private ImageView subtitleImageView;
    private View playPauseLayer;
    private View seekPanel;
    private View settingsPanel;
    private View rewindButton;
    private View fastForwardButton;
    private View menuButton;
    private View centerPanel;
    private ImageButton settingsCloseButton;
    private ImageButton backButton;
    private ThemeConfig colorScheme;
    private Slider seekSlider;
    private View topBar;
    private View bottomBar;
    private View settingsButton;
    private int playbackState = STATE_IDLE;
    private ImageCheckBox subtitleCheckBox;
    private MenuRadioButton infoOptionRadio;
    private MenuRadioButton audioTrackRadio;
    private MenuRadioButton subtitleTrackRadio;
    private MenuRadioButton settingsOptionRadio;
    private RadioGroupFocused settingsRadioGroup;

    private AutoRotateListener orientationManager;
    /**
     * titleSubscription and trackSubscription belong to the current session and are dropped in
     * setContent. fitSubscription lives from attach to detach.
     */
    private Subscription trackSubscription, titleSubscription, fitSubscription;
    private BaseActivity activity;
    private Subscription intentSubscription;
    private Subscription playSubscription;
    /**
     * Each Timer is cancelled before a new one replaces it, because a cancelled java.util.Timer
     * cannot schedule again. The tasks run on the timer's own thread, so every task posts to the
     * main looper before touching views.
     */
    private Timer controlsHideTimer, seekTimer, stateTimer, auxTimerOne, auxTimerTwo;
    /**
     * videoWidth and videoHeight stay 0 until onPlayerPrepared. playerType is read once in
     * initView and passed to createPlayer each time a surface is created.
     */
    private int playerType, videoWidth, videoHeight;
    /**
     * playWhenReady records a start that was asked for before the player existed. surfaceReady is
     * true from onPlayerReady until surfaceDestroyed. seeking suppresses auto-hide while the
     * slider is held. resumeAfterFocusLoss remembers that a permanent focus loss interrupted
     * playing.
     */
    private boolean controlsVisible, playWhenReady, surfaceReady, seekable, resumeAfterFocusLoss, subtitleOptionEnabled, seeking;
    private PlaybackSession content;
    private MediaPlayerApi player;
    private Handler mainHandler;

    private TimeChangeListener timeChangeListener;
    private StopListener stopListener;
    private ShowSettingsListener showSettingsListener;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;
    private RemoteControlClient remoteControlClient;
    private ComponentName mediaButtonReceiver;
    /**
     * focusGranted is false for about 1 s after each startPlayback, so a focus loss in that window
     * does not stop the new start. suppressNextPlay swallows exactly one play call.
     * resumeOnNetwork marks playback that was running when connectivity dropped.
     */
    private boolean focusGranted = true, suppressNextPlay = false, resumeOnNetwork = false;
    /**
     * -1 means no restored track. A value of 0 or more makes the matching setDefault method select
     * that id and skip language matching.
     */
    private int restoredAudioTrack = -1, restoredSubtitleTrack = -1;
    private String pendingText = "";

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Uses the theme attribute videoPlayerStyle as the default style source for views inflated
     * from XML without an explicit style.
     */
    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.videoPlayerStyle);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this path is usable on
     * those versions only.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The context must be a BaseActivity, otherwise the first cast throws. Order matters. The
     * subjects are seeded first, infoText is read before the TypedArray is recycled, and every
     * findViewById runs after inflate has attached the layout to this view.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final BaseActivity activity = (BaseActivity) context;
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        playerType = SettingsPreferences.getPlayerType(getContext());
        aspectRatio.onNext(SettingsPreferences.getAspectRatio(getContext()));
        videoFit.onNext(SettingsPreferences.getVideoFit(getContext()));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView, defStyleAttr, defStyleRes);
        String infoText = typedArray.getString(R.styleable.VideoPlayerView_infoText);
        typedArray.recycle();
        inflate(getContext(), R.layout.v_video_player, this);
        // Orientation sensing is enabled only on non-television devices whose sensors can report
        // orientation. In every other case the listener is explicitly disabled.
        orientationManager = new AutoRotateListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        if (!DeviceUtils.isTelevision(context) && orientationManager.canDetectOrientation()) {
            orientationManager.enable();
        } else {
            orientationManager.disable();
        }
        surfaceView = (SurfaceView) findViewById(R.id.av_player);
        topBar = findViewById(R.id.fl_top_bar);
        centerPanel = findViewById(R.id.ll_center);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        View gestureSurface = findViewById(R.id.fl_gesture);
        titleView = (TextView) topBar.findViewById(R.id.tv_title);
        secondaryTitleView = (TextView) topBar.findViewById(R.id.tv_secondary_title);
        rewindButton = findViewById(R.id.iv_rewind);
        fastForwardButton = findViewById(R.id.iv_ff);
        playPauseIcon = (ImageView) findViewById(R.id.iv_play_pause);
        playPauseLayer = findViewById(R.id.iv_play_pause_layer);
        menuButton = bottomBar.findViewById(R.id.iv_menu);
        settingsButton = bottomBar.findViewById(R.id.iv_settings);
        View rotateButton = bottomBar.findViewById(R.id.iv_rotate);
        // Television devices have no rotate control, but its click listener is still set below. It
        // simply never fires while the view is GONE.
        if (DeviceUtils.isTelevision(context)) {
            rotateButton.setVisibility(View.GONE);
        }
        backButton = (ImageButton) topBar.findViewById(R.id.ib_back);
        subtitleCheckBox = (ImageCheckBox) topBar.findViewById(R.id.cb_subtitle);
        settingsPanel = findViewById(R.id.ll_settings);
        settingsCloseButton = (ImageButton) settingsPanel.findViewById(R.id.ib_close);
        subtitleTextView = (TextView) findViewById(R.id.tv_subtitle);
        subtitleImageView = (ImageView) findViewById(R.id.iv_subtitle_image);
        settingsRadioGroup = (RadioGroupFocused) findViewById(R.id.v_ll_radio_group);
        settingsOptionRadio = (MenuRadioButton) settingsPanel.findViewById(R.id.rb_settings);
        View settingsHeader = settingsPanel.findViewById(R.id.rl_settings_header);
        settingsTitleView = (TextView) settingsHeader.findViewById(R.id.tv_settings_title);
        infoTextView = (TextView) findViewById(R.id.tv_info);
        infoOptionRadio = (MenuRadioButton) findViewById(R.id.rb_info);
        audioTrackRadio = (MenuRadioButton) findViewById(R.id.rb_audio);
        subtitleTrackRadio = (MenuRadioButton) findViewById(R.id.rb_subtitle);
        View settingsBackground = settingsPanel.findViewById(R.id.v_settings_background);
        TextView settingsBodyTitle = (TextView) settingsBackground.findViewById(2131296675);
        View fragmentContainer = settingsHeader.findViewById(R.id.ll_fragment_placeholder);
        // initSeekBar depends on the inflated layout. It fills seekPanel, durationView,
        // positionView and seekSlider, which later code uses without null checks.
        initSeekBar();
        infoTextView.setText(infoText);
        GestureTouchListener gestureListener = new GestureTouchListener();
        gestureSurface.setOnTouchListener(gestureListener);
        // Registering as the holder callback starts the player lifecycle, because surfaceCreated
        // builds the player and surfaceDestroyed releases it.
        surfaceView.getHolder().addCallback(this);
        rewindButton.setOnClickListener(this::onRewindClick);
        fastForwardButton.setOnClickListener(this::onForwardClick);
        backButton.setOnClickListener(view -> onBackClick(activity, view));
        subtitleCheckBox.setOnCheckedChangeListener(this::onSubtitleToggle);
        subtitleTextView.addOnLayoutChangeListener(this::onLayoutChanged);
        rotateButton.setOnClickListener(view -> onRotateClick(activity, view));
        settingsButton.setOnClickListener(this::onSettingsClick);
        // Theme colors come from the current user's ThemeConfig and are applied once here to the
        // settings panel and its option labels.
        colorScheme = activity.getCurrentUser().getTheme();
        settingsBackground.setBackgroundColor(colorScheme.getComponentBgColor());
        fragmentContainer.setBackgroundColor(colorScheme.getComponentBgColor());
        settingsTitleView.setBackgroundColor(colorScheme.getComponentBgColor());
        settingsCloseButton.setColorFilter(colorScheme.getNormalTextColor());
        settingsTitleView.setTextColor(colorScheme.getNormalTextColor());
        settingsBodyTitle.setTextColor(colorScheme.getNormalTextColor());
        subtitleTrackRadio.setTextColor(colorScheme.getNormalTextColor());
        audioTrackRadio.setTextColor(colorScheme.getNormalTextColor());
        infoOptionRadio.setTextColor(colorScheme.getNormalTextColor());
        settingsOptionRadio.setTextColor(colorScheme.getNormalTextColor());
        settingsPanel.setOnClickListener(this::onSettingsPanelClick);
        settingsPanel.setOnFocusChangeListener(this::onSettingsFocusChange);
        settingsCloseButton.setOnClickListener(this::onSettingsCloseClick);
        // Checking an option replaces the fragment in ll_fragment_placeholder. Losing focus from
        // the whole group is reported separately through setFocusLostListener.
        settingsRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> onSettingsOptionChecked(activity, radioGroup, id));
        settingsRadioGroup.setFocusLostListener(() -> onSettingsFocusLost(activity));
        // The settings body starts on the video-fit fragment. Like every option fragment, it
        // receives this view's id under the key playerId.
        Fragment videoFitFragment = new VideoFitFragment();
        Bundle args = new Bundle();
        args.putInt("playerId", getId());
        videoFitFragment.setArguments(args);
        AppHelper.replaceFragment(((BaseActivity) getContext()).getSupportFragmentManager(), R.id.ll_fragment_placeholder, videoFitFragment);
        // A device without a permanent menu key is treated as having on-screen navigation keys.
        // onSystemUiVisibilityChanged then makes room for them on older platform versions.
        boolean hasSoftKeys = !ViewConfiguration.get(context).hasPermanentMenuKey();
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(hasSoftKeys, visibility));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
        // The receiver registered here is unregistered in onDetachedFromWindow, not in release.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    /**
     * The rewind control sends the forward flag, which sendSeekKey turns into KEYCODE_PAGE_UP. The
     * activity's key handling decides what that key does.
     */
    private void onRewindClick(View view) {
        sendSeekKey(true);
    }

    private void onForwardClick(View view) {
        sendSeekKey(false);
    }

    private static void onBackClick(BaseActivity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Writes the checkbox state into the session's bookmark flag. The value comes back through
     * getBookmarked into onSubtitleToggled, which recolors the box.
     */
    private void onSubtitleToggle(ImageCheckBox checkBox, boolean isChecked) {
        if (content != null) {
            content.setBookmarked(isChecked);
        }
    }

    /**
     * Repositions subtitle text whenever its layout changes, because centerSubtitle places the
     * view using its measured height. Empty text skips the work.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!TextUtils.isEmpty(subtitleTextView.getText())) {
            centerSubtitle();
        }
    }

    /**
     * Requests the opposite orientation of the current configuration. After switching to landscape
     * it arms the orientation listener with 270, after switching to portrait with 0, and only when
     * system auto-rotate is enabled.
     */
    private void onRotateClick(BaseActivity activity, View view) {
        int orientation = 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientation = 270;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (AppHelper.isAutoRotateEnabled(getContext())) {
            orientationManager.armForOrientation(orientation);
        }
    }

    private void onSettingsClick(View view) {
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            setSettingsVisible(false);
        } else {
            setSettingsVisible(true);
        }
    }

    private void onSettingsPanelClick(View view) {
        setSettingsVisible(false);
    }

    /**
     * Focus that lands on the panel container is passed to the info option, so D-pad navigation
     * starts inside the option list rather than on the background.
     */
    private void onSettingsFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            infoOptionRadio.requestFocus();
        }
    }

    private void onSettingsCloseClick(View view) {
        setSettingsVisible(false);
    }

    /**
     * Each option sets the header title and swaps the placeholder fragment. trackType 0 is sent
     * for the audio option and 1 for the subtitle option. Ids not listed do nothing.
     */
    private void onSettingsOptionChecked(BaseActivity activity, RadioGroup radioGroup, int id) {
        Bundle args;
        Fragment optionFragment;
        switch (id) {
            case R.id.rb_settings:
                settingsTitleView.setText(R.string.optionVideoFit);
                optionFragment = new VideoFitFragment();
                args = new Bundle();
                args.putInt("playerId", getId());
                optionFragment.setArguments(args);
                AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.ll_fragment_placeholder, optionFragment);
                break;
            case R.id.rb_audio:
                settingsTitleView.setText(R.string.tabAudioTracks);
                optionFragment = new TrackListFragment();
                args = new Bundle();
                args.putInt("playerId", getId());
                args.putInt("trackType", 0);
                optionFragment.setArguments(args);
                AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.ll_fragment_placeholder, optionFragment);
                break;
            case R.id.rb_subtitle:
                settingsTitleView.setText(R.string.tabSubtitles);
                optionFragment = new TrackListFragment();
                args = new Bundle();
                args.putInt("playerId", getId());
                args.putInt("trackType", 1);
                optionFragment.setArguments(args);
                AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.ll_fragment_placeholder, optionFragment);
                break;
            case R.id.rb_info:
                settingsTitleView.setText(R.string.settingsSectionInfo);
                optionFragment = new InfoFragment();
                args = new Bundle();
                args.putInt("playerId", getId());
                optionFragment.setArguments(args);
                AppHelper.replaceFragment(activity.getSupportFragmentManager(), R.id.ll_fragment_placeholder, optionFragment);
                break;
        }
    }

    /**
     * Runs when focus leaves the option group. If the panel is visible and the close button did
     * not take focus, the current placeholder fragment is told through FocusListener, provided it
     * implements that interface.
     */
    private void onSettingsFocusLost(BaseActivity activity) {
        if (!settingsCloseButton.isFocused() && settingsPanel.getVisibility() == View.VISIBLE) {
            Fragment optionFragment = activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_placeholder);
            if (optionFragment instanceof FocusListener) {
                ((FocusListener) optionFragment).focusLost();
            }
        }
    }

    /**
     * Applies only below KitKat on devices with soft keys. When the navigation bar shows, the
     * bottom bar is raised by the platform navigation_bar_height dimension (0 if that resource is
     * missing) and controls are shown. When the bar hides, the margin returns to 0.
     */
    private void onSystemUiVisibilityChanged(boolean hasSoftKeys, int visibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && hasSoftKeys) {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                int result = 0;
                Resources resources = getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId);
                }
                ((FrameLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin = result;
                bottomBar.requestLayout();
                showControls();
            } else {
                ((FrameLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin = 0;
                bottomBar.requestLayout();
            }
        }
    }

    /**
     * Called again by rebuildSeekPanel after the panel view is replaced. It therefore looks up the
     * child views fresh and attaches a new listener each time.
     */
    private void initSeekBar() {
        seekPanel = findViewById(R.id.ll_seek_panel);
        durationView = (TextView) seekPanel.findViewById(R.id.tv_total_time);
        positionView = (TextView) seekPanel.findViewById(R.id.tv_watched_time);
        seekSlider = (Slider) seekPanel.findViewById(R.id.v_seek_bar);
        seekSlider.setOnPositionChangeListener(new Slider.SliderPositionListener() {
            @Override
            public void onPositionChanged(Slider slider, int value) {
                // The slider is a 0–100 percent scale. For example, value 25 on a 3,600,000 ms
                // duration shows 900,000 ms, formatted as 00:15:00. Without a player or a positive
                // duration the label is left unchanged.
                if (player == null) {
                    return;
                }
                long duration = player.getDuration();
                if (duration <= 0) {
                    return;
                }
                positionView.setText(formatTime(Math.round(value * 1.f / 100 * duration)));
            }

            @Override
            public void onSliderPressed(Slider slider) {
                // Pressing stops position polling so updatePosition does not move the thumb under
                // the finger. It also locks the controls visible for the whole drag.
                if (seekTimer != null) {
                    seekTimer.cancel();
                }
                setInterfaceMode(MODE_CONTROLS_LOCKED);
                seeking = true;
            }

            @Override
            public void onSliderReleased(Slider slider) {
                // Seeks to the slider's fraction of getMaxValue, computed in double. For example,
                // value 50 of max 100 on a 7,200,000 ms stream seeks to 3,600,000 ms.
                if (player != null) {
                    player.seekTo((long) (slider.getValue() * 1f / slider.getMaxValue() * 1d * player.getDuration()));
                }
                // Passing the stored flag back to setSeekable restarts the 500 ms polling timer
                // that was cancelled on press, before auto-hide is re-enabled.
                setSeekable(seekable);
                setInterfaceMode(MODE_AUTO_HIDE);
                seeking = false;
            }
        });
    }

    /**
     * Forward becomes KEYCODE_PAGE_UP and backward becomes KEYCODE_PAGE_DOWN. A full down/up pair
     * goes through the activity's dispatchKeyEvent, so the step itself is performed by whatever
     * handles those keys there.
     */
    private void sendSeekKey(boolean forward) {
        int keyCode = forward ? KeyEvent.KEYCODE_PAGE_UP : KeyEvent.KEYCODE_PAGE_DOWN;
        BaseActivity activity = (BaseActivity) getContext();
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        activity.dispatchKeyEvent(downEvent);
        activity.dispatchKeyEvent(upEvent);
    }

    /**
     * Central routine for control visibility. It applies the mode override, cancels any pending
     * hide, then fades elements according to playbackState. The seek panel fades in only for
     * sessions with a positive duration. When hiding, the view itself becomes focusable and
     * immersive mode is reapplied, unless controls are forced hidden.
     */
    private void setControlsVisible(boolean visible) {
        if (interfaceMode == MODE_CONTROLS_HIDDEN) {
            visible = false;
        }
        if (interfaceMode == MODE_CONTROLS_LOCKED) {
            visible = true;
        }
        boolean appears = controlsVisible != visible && visible;
        controlsVisible = visible;
        if (controlsHideTimer != null) {
            controlsHideTimer.cancel();
        }
        // Making the container non-focusable while controls show lets D-pad focus move to the
        // individual buttons.
        if (visible) {
            setFocusable(false);
            if (content != null && content.getDuration() > 0) {
                ViewAnimator.animateAlpha(seekPanel, 1f);
            }
            ViewAnimator.animateAlpha(bottomBar, 1f);
            ViewAnimator.animateAlpha(topBar, 1f);
            // Each state picks the center icon and its click handler. Paused resumes,
            // FINISHED_ERROR replays and expands the info text, stopped starts and playing pauses.
            // Preparing shows the loading layer instead of the icon, and idle fades out the whole
            // center panel.
            switch (playbackState) {
                case STATE_PAUSED:
                    playPauseIcon.setImageResource(R.drawable.v_ic_play_pause_background);
                    playPauseIcon.setOnClickListener(this::onResumeClick);
                    ViewAnimator.animateAlpha(playPauseLayer, 0f);
                    ViewAnimator.animateAlpha(centerPanel, 1f);
                    ViewAnimator.animateAlpha(playPauseIcon, 1f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    ViewAnimator.collapse(infoTextView);
                    break;
                case STATE_FINISHED_ERROR:
                    playPauseIcon.setImageResource(R.drawable.v_ic_play_pause_background);
                    playPauseIcon.setOnClickListener(this::onReplayClick);
                    ViewAnimator.animateAlpha(playPauseLayer, 0f);
                    ViewAnimator.animateAlpha(centerPanel, 1f);
                    ViewAnimator.animateAlpha(playPauseIcon, 1f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, passed as the height
                    // the info text expands to.
                    ViewAnimator.expand(infoTextView, -2);
                    break;
                case STATE_STOPPED:
                    playPauseIcon.setImageResource(R.drawable.v_ic_play_pause_background);
                    playPauseIcon.setOnClickListener(this::onStartClick);
                    ViewAnimator.animateAlpha(playPauseLayer, 0f);
                    ViewAnimator.animateAlpha(centerPanel, 1f);
                    ViewAnimator.animateAlpha(playPauseIcon, 1f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    ViewAnimator.collapse(infoTextView);
                    break;
                case STATE_PLAYING:
                    playPauseIcon.setImageResource(R.drawable.v_ic_play_pause_pause);
                    playPauseIcon.setOnClickListener(this::onPauseClick);
                    ViewAnimator.animateAlpha(playPauseLayer, 0f);
                    ViewAnimator.animateAlpha(centerPanel, 1f);
                    ViewAnimator.animateAlpha(playPauseIcon, 1f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    ViewAnimator.collapse(infoTextView);
                    break;
                case STATE_PLAYBACK_PREPARING:
                    ViewAnimator.animateAlpha(playPauseLayer, 1f);
                    ViewAnimator.animateAlpha(centerPanel, 1f);
                    ViewAnimator.animateAlpha(playPauseIcon, 0f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    ViewAnimator.collapse(infoTextView);
                    break;
                case STATE_IDLE:
                    ViewAnimator.animateAlpha(playPauseLayer, 0f);
                    ViewAnimator.animateAlpha(centerPanel, 0f, new ViewAnimator.AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                    ViewAnimator.collapse(infoTextView);
                    break;
            }
            // Auto-hide is armed only while playing or preparing, in MODE_AUTO_HIDE and not during
            // a slider drag. Any later call to this method cancels it before deciding again.
            if ((playbackState == STATE_PLAYING || playbackState == STATE_PLAYBACK_PREPARING)
                    && interfaceMode == MODE_AUTO_HIDE && !seeking) {
                controlsHideTimer = new Timer();
                controlsHideTimer.schedule(new TimerTask() {
                    private void hideControls() {
                        setControlsVisible(false);
                    }

                    @Override
                    public void run() {
                        // TimerTask.run executes on the timer thread, so the hide is posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(this::hideControls);
                    }
                }, 3000);
            }
        } else {
            if (interfaceMode != MODE_CONTROLS_HIDDEN) {
                setFocusable(true);
                AppHelper.setImmersiveMode((BaseActivity) getContext());
            } else {
                setFocusable(false);
            }
            ViewAnimator.animateAlpha(topBar, 0f);
            ViewAnimator.animateAlpha(centerPanel, 0f);
            ViewAnimator.animateAlpha(seekPanel, 0f);
            ViewAnimator.animateAlpha(bottomBar, 0f);
            ViewAnimator.collapse(infoTextView);
            // The loading layer stays visible while preparing, even with the rest of the controls
            // hidden.
            if (playbackState != STATE_PLAYBACK_PREPARING) {
                ViewAnimator.animateAlpha(playPauseLayer, 0f);
            } else {
                ViewAnimator.animateAlpha(playPauseLayer, 1f);
            }
        }
    }

    private void onReplayClick(View view) {
        play();
    }

    private void onResumeClick(View view) {
        play();
    }

    private void onPauseClick(View view) {
        pause();
    }

    private void onStartClick(View view) {
        play();
    }

    /**
     * Every state change first cancels the preparing timeout, so it fires only after 20 s spent in
     * STATE_PLAYBACK_PREPARING with no other setState. PLAYING and PREPARING keep the current
     * visibility. Every other state forces controls on.
     */
    private void setState(int state) {
        if (stateTimer != null) {
            stateTimer.cancel();
        }
        switch (state) {
            case STATE_PLAYING:
                setKeepScreenOn(true);
                playbackState = STATE_PLAYING;
                setControlsVisible(controlsVisible);
                setMediaState(true);
                break;
            case STATE_PAUSED:
                setKeepScreenOn(true);
                playbackState = STATE_PAUSED;
                setControlsVisible(true);
                // Entering pause removes an open audio or subtitle track list from the settings
                // body.
                if (audioTrackRadio.isChecked() || subtitleTrackRadio.isChecked()) {
                    AppHelper.removeFragment(((BaseActivity) getContext()).getSupportFragmentManager(), R.id.ll_fragment_placeholder);
                }
                setMediaState(false);
                break;
            case STATE_PLAYBACK_PREPARING:
                // The task posts onTimeout, which marks FINISHED_ERROR and stops the player.
                // Leaving the preparing state cancels it through the check at the top of this
                // method.
                stateTimer = new Timer();
                stateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(this::onTimeout);
                    }

                    private void onTimeout() {
                        setState(STATE_FINISHED_ERROR);
                        if (player != null) {
                            player.stop();
                        }
                    }
                }, 20000);
                setKeepScreenOn(true);
                playbackState = STATE_PLAYBACK_PREPARING;
                setControlsVisible(controlsVisible);
                break;
            case STATE_STOPPED:
                // STOPPED, IDLE and FINISHED_ERROR all end position polling, drop the
                // keep-screen-on flag and hide the track options.
                setKeepScreenOn(false);
                playbackState = STATE_STOPPED;
                setSeekable(false);
                setControlsVisible(true);
                resetTrackOptions();
                break;
            case STATE_IDLE:
                setKeepScreenOn(false);
                playbackState = STATE_IDLE;
                setSeekable(false);
                setControlsVisible(true);
                resetTrackOptions();
                break;
            case STATE_FINISHED_ERROR:
                setKeepScreenOn(false);
                playbackState = STATE_FINISHED_ERROR;
                setSeekable(false);
                setControlsVisible(true);
                resetTrackOptions();
                break;
        }
    }

    /**
     * If a track option was selected, pops the fragment back stack only when the activity is alive
     * and its state is not yet saved, because popBackStack after onSaveInstanceState throws. Then
     * info is reselected. isDestroyed needs API 17, so older versions only reselect.
     */
    private void resetTrackOptions() {
        if (audioTrackRadio.isChecked() || subtitleTrackRadio.isChecked()) {
            BaseActivity activity = (BaseActivity) getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()) {
                if (!activity.getSupportFragmentManager().isStateSaved()) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            infoOptionRadio.setChecked(true);
        }
        // Track options stay hidden until onPlayerStateChanged finds tracks or
        // setSubtitleOptionEnabled shows the subtitle option.
        subtitleTrackRadio.setVisibility(View.GONE);
        audioTrackRadio.setVisibility(View.GONE);
    }

    public AutoRotateListener getOrientationManager() {
        return orientationManager;
    }

    /**
     * Replaces the seek panel with a fresh inflate of v_video_seek_bar, placed by orientation. In
     * portrait it joins this layout, shifted to the bottom edge of the centered video. In
     * landscape it goes into the bottom bar between the settings and rotate buttons. The new views
     * have no listener or duration yet, so initSeekBar and the duration text follow.
     */
    private void rebuildSeekPanel() {
        ((ViewGroup) seekPanel.getParent()).removeView(findViewById(R.id.ll_seek_panel));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View panelCopy = inflater.inflate(R.layout.v_video_seek_bar, this, false);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Screen height 1920 and surface height 1080 shift the panel down by (1920 + 1080) / 2
            // = 1500 px.
            panelCopy.setTranslationY(1f * (ScreenUtils.getScreenSize().y + getSurfaceSize().y) / 2);
            addView(panelCopy);
        } else {
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // START_OF and END_OF need API 17, while LEFT_OF and RIGHT_OF are always added so
            // older versions get the same placement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.START_OF, R.id.iv_rotate);
                layoutParams.addRule(RelativeLayout.END_OF, R.id.iv_settings);
            }
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_rotate);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_settings);
            panelCopy.setLayoutParams(layoutParams);
            ((RelativeLayout) findViewById(R.id.ll_bottom_bar)).addView(panelCopy);
        }
        initSeekBar();
        if (content != null && content.getDuration() > 0) {
            durationView.setText(formatTime(content.getDuration()));
            // The new panel's visibility is set to follow controlsVisible only when the session
            // has a positive duration.
            seekPanel.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sizes the SurfaceView from getSurfaceSize. It then rebuilds the seek panel and repositions
     * subtitles, because both depend on the new surface height.
     */
    private void updateSurfaceSize() {
        Point size = getSurfaceSize();
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.height = size.y;
        lp.width = size.x;
        surfaceView.requestLayout();
        rebuildSeekPanel();
        updateLayout();
    }

    /**
     * Fits the video to the screen. Fit mode 1, or portrait, fills the screen width and scales the
     * height. Otherwise the screen height is filled and the width scaled. Example: on a 1920x1080
     * landscape screen with a 720x576 stream and aspect 0, the width becomes 1024, the scale
     * 1080/576 = 1.875, and the surface 1920x1080.
     */
    private Point getSurfaceSize() {
        Point surfaceSize = new Point();
        int videoWidth = this.videoWidth, videoHeight = this.videoHeight;
        // Aspect override replaces the width from the height: 1 forces 4:3 (720 becomes 960), 0
        // forces 16:9 (720 becomes 1280). Other values keep the stream's own width.
        switch (aspectRatio.getValue()) {
            case 1:
                videoWidth = (int) (videoHeight * (4 / 3f));
                break;
            case 0:
                videoWidth = (int) (videoHeight * (16 / 9f));
                break;
        }
        // Portrait example: screen width 1080 with a 1280x720 stream gives a scale of 0.84375 and
        // a surface of 1080x607, because the int cast truncates 607.5.
        if (videoFit.getValue() == 1 ||
                getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Before onPlayerPrepared has set videoWidth and videoHeight they are 0, and the float
            // division here yields infinity or NaN, which the int casts then convert.
            float scaleFactor = 1f * ScreenUtils.getScreenSize().x / videoWidth;
            surfaceSize.x = ScreenUtils.getScreenSize().x;
            surfaceSize.y = (int) (videoHeight * scaleFactor);
        } else {
            float scaleFactor = 1f * ScreenUtils.getScreenSize().y / videoHeight;
            surfaceSize.y = ScreenUtils.getScreenSize().y;
            surfaceSize.x = (int) (videoWidth * scaleFactor);
        }
        return surfaceSize;
    }

    private void updateLayout() {
        centerImage();
        centerSubtitle();
    }

    /**
     * The subtraction happens in int before the float conversion. Screen height 1920, surface
     * height 1080 and image height 120 give 3000 / 2 - 120 = 1380.
     */
    private void centerImage() {
        // bottom edge aligned with the bottom of the centered video area
        subtitleImageView.setY(1f * ((ScreenUtils.getScreenSize().y + getSurfaceSize().y) / 2 - subtitleImageView.getLayoutParams().height));
    }

    private void centerSubtitle() {
        // bottom edge aligned with the bottom of the centered video area
        subtitleTextView.setY(1f * ((ScreenUtils.getScreenSize().y + getSurfaceSize().y) / 2 - subtitleTextView.getHeight()));
    }

    /**
     * Resets the player and binds it to the surface before any source is set. Returns false when
     * there is no player, when NativeGuard.verifyAndNotify returns true for the path, or when
     * setDataSource fails. Listeners are attached only on success, after the reset.
     */
    private boolean loadSource(String path) {
        if (player == null) {
            return false;
        }
        player.reset();
        player.setDisplay(surfaceView);
        if (NativeGuard.verifyAndNotify(getContext(), path)) {
            return false;
        }
        if (player.setDataSource(path)) {
            // After a successful load, the prepared callback starts playback, info codes drive
            // state changes, completion and error end the session, and subtitles arrive either as
            // text or as bitmaps.
            player.setOnPreparedListener(this::onPlayerPrepared);
            player.setOnInfoListener(this::onPlayerStateChanged);
            player.setOnCompletionListener(this::onPlayerCompleted);
            player.setOnErrorListener(this::onPlaybackStopped);
            player.setOnSubtitleListener(this::postSubtitleText);
            player.setOnBitmapListener(this::postSubtitleImage);
            return true;
        }
        return false;
    }

    /**
     * Applies default tracks, records the stream size and resizes the surface. It then starts
     * unless the user paused or playback stopped or failed while preparing. The stored height is
     * divided by the pixel ratio, so 1080 at ratio 1.5 becomes 720.
     */
    private void onPlayerPrepared(MediaPlayerApi player) {
        setDefaultAudioTracks(player);
        setDefaultSubtitleTacks(player);
        videoHeight = (int) (player.getVideoHeight() / player.getPixelRatio());
        videoWidth = player.getVideoWidth();
        updateSurfaceSize();
        if (playbackState != STATE_PAUSED && playbackState != STATE_STOPPED && playbackState != STATE_FINISHED_ERROR) {
            if (this.player != null) {
                if (content != null) {
                    content.setDuration(this.player.getDuration());
                    long watchedPosition = content.getWatchedPosition();
                    // A saved position is used only when it lies strictly inside the new duration.
                    // Zero means no position was saved, and a position at or past the end would
                    // finish playback immediately.
                    if (watchedPosition > 0 && watchedPosition < this.player.getDuration()) {
                        this.player.seekTo(watchedPosition);
                    }
                }
                this.player.start();
            }
        }
    }

    /**
     * Code 1 publishes the duration and seekability, applies any saved resume position once, moves
     * to playing and reveals track options. Code 2 enters preparing. Code 3 picks playing or
     * paused from isPlaying. Any other code is ignored.
     */
    private void onPlayerStateChanged(MediaPlayerApi player, int what) {
        switch (what) {
            case 1:
                if (player.getDuration() > 0) {
                    durationView.setText(formatTime(player.getDuration()));
                    setSeekable(true);
                } else {
                    setSeekable(false);
                }
                // The watched position is cleared after seeking, so a later code-1 event does not
                // jump back to it again.
                if (content != null && content.getWatchedPosition() > 0 && content.getWatchedPosition() < this.player.getDuration()) {
                    player.seekTo(content.getWatchedPosition());
                    content.setWatchedPosition(0);
                }
                setState(STATE_PLAYING);
                ArrayList<MediaTrack> audioTracks = player.getAudioTracks();
                ArrayList<MediaTrack> subtitleTracks = player.getSubtitleTracks();
                if (audioTracks != null && audioTracks.size() > 0) {
                    audioTrackRadio.setVisibility(View.VISIBLE);
                } else if (SettingsPreferences.getPlayerType(activity) == 1) {
                    AppHelper.showInfoDialog(activity, colorScheme, activity.getString(R.string.podcastName), activity.getString(R.string.audioDesc));
                }
                // The subtitle option appears for detected tracks, or when
                // setSubtitleOptionEnabled has set the flag even without tracks.
                if ((subtitleTracks != null && subtitleTracks.size() > 0) || subtitleOptionEnabled) {
                    subtitleTrackRadio.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (this.player.isPlaying()) {
                    setState(STATE_PLAYING);
                } else {
                    setState(STATE_PAUSED);
                }
                break;
            case 2:
                setState(STATE_PLAYBACK_PREPARING);
                break;
        }
    }

    /**
     * Completion after an error only resets the watched position to 0. Otherwise the session moves
     * to STOPPED and is marked watched up to its full duration before the branch below runs.
     */
    private void onPlayerCompleted(MediaPlayerApi player) {
        onPlaybackReset();
        if (playbackState != STATE_FINISHED_ERROR) {
            setState(STATE_STOPPED);
            if (content != null) {
                content.setWatchedPosition(player.getDuration());
                // Content with a next item and autoPlayNext set triggers the rewind button's click.
                // Otherwise the stop listener is told that playback finished.
                if (content.hasNext() && content.isAutoPlayNext()) {
                    rewindButton.performClick();
                } else if (stopListener != null) {
                    stopListener.onStopPlaying();
                }
            }
        } else {
            if (content != null) {
                content.setWatchedPosition(0);
            }
        }
    }

    /**
     * Serves as the player's error listener. It stops the player, and the resulting FINISHED_ERROR
     * state shows the replay icon and the info text.
     */
    private void onPlaybackStopped() {
        if (player != null) {
            player.stop();
        }
        setState(STATE_FINISHED_ERROR);
        onPlaybackReset();
    }

    private void onPlaybackReset() {
    }

    /**
     * Subtitle text and bitmaps are always posted to the main looper before they touch views, so
     * the player may deliver them from any thread.
     */
    private void postSubtitleText(String text) {
        new Handler(Looper.getMainLooper()).post(() -> setSubtitleText(text));
    }

    private void setSubtitleText(String text) {
        subtitleTextView.setText(text);
    }

    private void postSubtitleImage(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(() -> setSubtitleImage(bitmap));
    }

    private void setSubtitleImage(Bitmap bitmap) {
        subtitleImageView.setImageBitmap(bitmap);
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }

    /**
     * A restored id wins: it is selected unless it is already current, and language matching is
     * skipped. Otherwise the first track whose code equals the preferred audio locale, or the
     * system ISO3 language when no preference exists, is selected unless already current. Any
     * Throwable is swallowed so it does not escape onPlayerPrepared.
     */
    private void setDefaultAudioTracks(MediaPlayerApi player) {
        try {
            ArrayList<MediaTrack> tracks = null;
            tracks = player.getAudioTracks();
            if (restoredAudioTrack >= 0) {
                // With no current track the active id is taken as 0, so a restored id of 0 counts
                // as already selected.
                int activeTrackId = getCurrentAudioTrack() != null ? getCurrentAudioTrack().getTrackId() : 0;
                if (activeTrackId != restoredAudioTrack) {
                    setAudioTrack(restoredAudioTrack);
                }
                return;
            }
            if (tracks == null || tracks.isEmpty()) {
                return;
            }
            String userLang = SettingsPreferences.getAudioLocale(getContext());
            if (userLang == null) {
                userLang = SystemInfo.getIso3Language(getContext());
            }
            if (userLang == null) {
                return;
            }
            int currentTrackId = getCurrentAudioTrack() != null ? getCurrentAudioTrack().getTrackId() : 0;
            for (MediaTrack track : tracks) {
                if (track.getLanguageCode() == null || !track.getLanguageCode().equals(userLang) || currentTrackId == track.getTrackId()) {
                    continue;
                }
                int trackId = track.getTrackId();
                setAudioTrack(trackId);
                break;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Follows the same order as the audio version. The difference is that a missing subtitle
     * locale preference turns subtitles off with id -1, and there is no system-language fallback.
     */
    private void setDefaultSubtitleTacks(MediaPlayerApi player) {
        try {
            ArrayList<MediaTrack> tracks = null;
            tracks = player.getSubtitleTracks();
            int currentTrackId;
            if (restoredSubtitleTrack >= 0) {
                currentTrackId = (getCurrentSubtitleTrack() != null) ? getCurrentSubtitleTrack().getTrackId() : 0;
                if (currentTrackId != restoredSubtitleTrack) {
                    setSubtitleTrack(restoredSubtitleTrack);
                }
                return;
            }
            if (tracks != null && !tracks.isEmpty()) {
                String userLang = SettingsPreferences.getSubtitlesLocale(getContext());
                if (userLang == null) {
                    setSubtitleTrack(-1);
                    return;
                }
                currentTrackId = getCurrentSubtitleTrack() != null ? getCurrentSubtitleTrack().getTrackId() : 0;
                for (MediaTrack track : tracks) {
                    if (track.getLanguageCode() == null || !track.getLanguageCode().equals(userLang) || currentTrackId == track.getTrackId()) {
                        continue;
                    }
                    int trackId = track.getTrackId();
                    setSubtitleTrack(trackId);
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Opening the panel takes the transport controls out of focus, locks the controls and forces
     * sensor landscape. Closing restores focus, returns to auto-hide, and switches to USER
     * orientation if sensor landscape is still requested and auto-rotate is on. It then focuses a
     * control that suits the current state.
     */
    public void setSettingsVisible(boolean visible) {
        if (showSettingsListener != null) {
            showSettingsListener.onShowSettings(visible);
        }
        if (visible) {
            playPauseIcon.setFocusable(false);
            rewindButton.setFocusable(false);
            fastForwardButton.setFocusable(false);
            settingsButton.setFocusable(false);
            menuButton.setFocusable(false);
            subtitleCheckBox.setFocusable(false);
            seekSlider.setFocusable(false);
            setInterfaceMode(VideoPlayerView.MODE_CONTROLS_LOCKED);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ViewAnimator.animateAlpha(settingsPanel, 1f);
            settingsOptionRadio.requestFocus();
        } else {
            playPauseIcon.setFocusable(true);
            rewindButton.setFocusable(true);
            fastForwardButton.setFocusable(true);
            settingsButton.setFocusable(true);
            menuButton.setFocusable(true);
            subtitleCheckBox.setFocusable(true);
            seekSlider.setFocusable(true);
            setInterfaceMode(VideoPlayerView.MODE_AUTO_HIDE);
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    && AppHelper.isAutoRotateEnabled(getContext())) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            ViewAnimator.animateAlpha(settingsPanel, 0f);
            if (controlsVisible) {
                // FINISHED_ERROR has no case here, so closing the panel in that state moves focus
                // nowhere.
                switch (playbackState) {
                    case STATE_PAUSED:
                        playPauseIcon.requestFocus();
                        break;
                    case STATE_PLAYING:
                        playPauseIcon.requestFocus();
                        break;
                    case STATE_IDLE:
                        menuButton.requestFocus();
                        break;
                    case STATE_PLAYBACK_PREPARING:
                        menuButton.requestFocus();
                        break;
                    case STATE_STOPPED:
                        playPauseIcon.requestFocus();
                        break;
                }
            }
        }
    }

    /**
     * isShown is false when this panel or any ancestor is not VISIBLE.
     */
    public boolean isSettingsVisible() {
        return settingsPanel.isShown();
    }

    /**
     * Hours do not wrap at a day. 3,725,000 ms gives 01:02:05, and 90,000,000 ms gives 25:00:00.
     */
    private String formatTime(long milliseconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * Needs both a ready surface and a session. Without a surface the request waits in
     * playWhenReady. With a player it stops any current stream, opens a 1 s grace window for focus
     * loss and requests focus; a refusal ends in STOPPED with a toast. It then enters preparing
     * and subscribes for the URL. Without a player nothing further happens.
     */
    private void startPlayback() {
        if (!surfaceReady) {
            playWhenReady = true;
            return;
        }
        if (content == null) {
            return;
        }
        if (player != null) {
            player.stop();
            // While focusGranted is false, onAudioFocusChange skips stopping on a permanent loss.
            // That loss also sets the flag back to true, so only one loss is skipped.
            focusGranted = false;
            mainHandler.postDelayed(this::allowFocusChange, 1000);
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                setState(STATE_STOPPED);
                if (player != null) {
                    player.stop();
                }
                Toaster.show(getContext(), R.string.audioFocusError);
                return;
            }
            setState(STATE_PLAYBACK_PREPARING);
            if (playSubscription != null) {
                playSubscription.unsubscribe();
            }
            // The URL is resolved asynchronously and delivered on the scheduler from AndroidSchedulers.mainThread().
            // openSource loads it, and onLoadError marks the session as failed.
            playSubscription = content.observeStreamUrl().observeOn(AndroidSchedulers.mainThread()).subscribe(this::openSource, this::onLoadError);
        }
    }

    private void allowFocusChange() {
        focusGranted = true;
    }

    /**
     * An empty URL or a failed load ends in FINISHED_ERROR. Otherwise preparation runs
     * asynchronously and onPlayerPrepared takes over. If the player disappeared meanwhile, the
     * state becomes STOPPED.
     */
    private void openSource(String url) {
        if (TextUtils.isEmpty(url) || !loadSource(url)) {
            setState(STATE_FINISHED_ERROR);
            if (player != null) {
                player.stop();
            }
            return;
        }
        if (player != null) {
            player.prepareAsync();
        } else {
            setState(STATE_STOPPED);
        }
    }

    private void onLoadError(Throwable err) {
        setState(STATE_FINISHED_ERROR);
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Shows or hides the seek panel and restarts polling. While seekable, a task updates the
     * position text, the slider percent and timeChangeListener on the main thread at once and then
     * every 500 ms.
     */
    private void setSeekable(boolean isSeekable) {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        seekPanel.setVisibility(isSeekable ? View.VISIBLE : View.INVISIBLE);
        seekable = isSeekable;
        if (isSeekable) {
            seekTimer = new Timer();
            seekTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(this::updatePosition);
                }

                private void updatePosition() {
                    if (player != null) {
                        long position = player.getCurrentPosition();
                        long duration = player.getDuration();
                        if (duration <= 0) {
                            return;
                        }
                        positionView.setText(VideoPlayerView.this.formatTime(position));
                        // Position 45,000 of 180,000 ms gives round(25.0) = 25 on the 0–100
                        // slider.
                        int progress = (int) Math.round(1d * position / duration * 100);
                        seekSlider.setValue(progress);
                        if (timeChangeListener != null) {
                            timeChangeListener.onTimeChange(position);
                        }
                    }
                }
            }, 0, 500);
        }
    }

    public int getInterfaceMode() {
        return interfaceMode;
    }

    /**
     * Reapplies visibility with the current flag straight away. Locking therefore shows the
     * controls and cancels auto-hide, hiding removes them, and auto-hide restarts the 3 s timer.
     */
    public void setInterfaceMode(int mode) {
        interfaceMode = mode;
        setControlsVisible(controlsVisible);
    }

    /**
     * Text is passed through Localizer and trimmed. Null or empty text hides the view with GONE,
     * so it takes no space.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(Localizer.getInstance().translate(text).trim());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setSecondaryText(String text) {
        if (!TextUtils.isEmpty(text)) {
            secondaryTitleView.setText(Localizer.getInstance().translate(text).trim());
            secondaryTitleView.setVisibility(View.VISIBLE);
        } else {
            secondaryTitleView.setVisibility(View.GONE);
        }
    }

    public void showControls() {
        setControlsVisible(true);
    }

    public void setOnMenuClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public BehaviorSubject<Integer> getVideoFit() {
        return videoFit;
    }

    /**
     * Setting the current value returns early, with no preference write and no relayout. Otherwise
     * the subject emits, the value is saved and the surface resized. While attached,
     * fitSubscription resizes again when it receives the emission.
     */
    public void setVideoFit(int videoFit) {
        if (this.videoFit.getValue() == videoFit) {
            return;
        }
        this.videoFit.onNext(videoFit);
        SettingsPreferences.setVideoFit(getContext(), videoFit);
        updateSurfaceSize();
    }

    public BehaviorSubject<Integer> getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Nothing in this class subscribes to aspectRatio, so the direct updateSurfaceSize call is the
     * only relayout here.
     */
    public void setAspectRatio(int aspectRatio) {
        if (this.aspectRatio.getValue() == aspectRatio) {
            return;
        }
        this.aspectRatio.onNext(aspectRatio);
        SettingsPreferences.setAspectRatio(getContext(), aspectRatio);
        updateSurfaceSize();
    }

    /**
     * First cancels a pending URL lookup and any deferred start, so a pause during preparation
     * keeps the stream from opening later. Only playing or preparing states move to PAUSED and
     * pause the player.
     */
    public void pause() {
        if (playSubscription != null) {
            playSubscription.unsubscribe();
            playSubscription = null;
        }
        playWhenReady = false;
        if (playbackState != STATE_IDLE && playbackState != STATE_STOPPED && playbackState != STATE_PAUSED && playbackState != STATE_FINISHED_ERROR) {
            setState(STATE_PAUSED);
            if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * Ignored when idle, playing or preparing. One call is swallowed after ignoreNextPlay. STOPPED
     * and FINISHED_ERROR reload the whole stream through startPlayback, while PAUSED resumes the
     * existing player.
     */
    public void play() {
        if (playbackState == STATE_IDLE || playbackState == STATE_PLAYING || playbackState == STATE_PLAYBACK_PREPARING) {
            return;
        }
        if (suppressNextPlay) {
            suppressNextPlay = false;
            return;
        }
        if (playbackState == STATE_STOPPED || playbackState == STATE_FINISHED_ERROR) {
            startPlayback();
        } else {
            setState(STATE_PLAYING);
            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * Passing the same session (by equals), or null while none is set, does nothing. Otherwise the
     * player is stopped and reset, and the old session is released with its subscriptions dropped
     * before the new one is subscribed. A new session waits in STOPPED for play, and null goes to
     * IDLE.
     */
    public void setContent(PlaybackSession content) {
        if (content == null && this.content == null) {
            return;
        }
        if (content != null && this.content != null) {
            if (content.equals(this.content)) {
                return;
            }
        }
        if (player != null) {
            player.stop();
            player.reset();
        }
        if (this.content != null) {
            this.content.release();
            this.content = null;
        }
        if (titleSubscription != null) {
            titleSubscription.unsubscribe();
            titleSubscription = null;
        }
        if (trackSubscription != null) {
            trackSubscription.unsubscribe();
            trackSubscription = null;
        }
        if (playSubscription != null) {
            playSubscription.unsubscribe();
            playSubscription = null;
        }
        this.content = content;
        if (content != null) {
            this.content.subscribe();
            setState(STATE_STOPPED);
            setTitleText(content.getTitle());
            // Errors from the title and bookmark streams go to ErrorLogger::log instead of breaking
            // the subscription.
            titleSubscription = content.getEpgTitle().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(this::setSecondaryText, ErrorLogger::log);
            trackSubscription = content.getBookmarked().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSubtitleToggled, ErrorLogger::log);
            if (content.isBookmarkable()) {
                subtitleCheckBox.setVisibility(View.VISIBLE);
            } else {
                subtitleCheckBox.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps each button's space in the row, so the other
            // controls do not shift between sessions.
            if (content.hasNext()) rewindButton.setVisibility(View.VISIBLE);
            else rewindButton.setVisibility(View.INVISIBLE);
            if (content.hasPrevious()) fastForwardButton.setVisibility(View.VISIBLE);
            else fastForwardButton.setVisibility(View.INVISIBLE);
        } else {
            setState(STATE_IDLE);
            subtitleCheckBox.setVisibility(View.GONE);
            rewindButton.setVisibility(View.INVISIBLE);
            fastForwardButton.setVisibility(View.INVISIBLE);
        }
        // Subtitles from the previous session are cleared in both branches.
        subtitleTextView.setText("");
        subtitleImageView.setImageBitmap(null);
    }

    /**
     * Runs on the main thread for each distinct bookmark value. It uses the theme's active icon
     * color when the flag is set and the disabled text color when it is not.
     */
    private void onSubtitleToggled(Boolean enabled) {
        subtitleCheckBox.setChecked(enabled);
        if (enabled) {
            subtitleCheckBox.setColorFilter(colorScheme.getActiveIconColor());
        } else {
            subtitleCheckBox.setColorFilter(colorScheme.getDisabledTextColor());
        }
    }

    public ArrayList<MediaTrack> getAudioTracks() {
        if (player != null) {
            return player.getAudioTracks();
        }
        return null;
    }

    /**
     * Does nothing without a player. If the player reports no current audio track after the
     * selection, an info dialog is shown.
     */
    public void setAudioTrack(int trackId) {
        if (player != null) {
            player.selectAudioTrack(trackId);
            if (player.getCurrentAudioTrack() == null) {
                AppHelper.showInfoDialog(activity, colorScheme, activity.getString(R.string.podcastName), activity.getString(R.string.addAudioDesc));
            }
        }
    }

    public void ignoreNextPlay() {
        suppressNextPlay = true;
    }

    public ArrayList<MediaTrack> getSubtitleTracks() {
        if (player != null) {
            return player.getSubtitleTracks();
        }
        return null;
    }

    /**
     * Does nothing without a player. A negative id turns subtitles off and clears both the text
     * and the image, so no stale line stays on screen.
     */
    public void setSubtitleTrack(int trackId) {
        if (player != null) {
            player.selectSubtitleTrack(trackId);
            if (trackId < 0) {
                if (subtitleImageView != null) {
                    subtitleImageView.setImageBitmap(null);
                }
                if (subtitleTextView != null) {
                    subtitleTextView.setText("");
                }
            }
        }
    }

    public MediaTrack getCurrentAudioTrack() {
        if (player != null) {
            return player.getCurrentAudioTrack();
        }
        return null;
    }

    public MediaTrack getCurrentSubtitleTrack() {
        if (player != null) {
            return player.getCurrentSubtitleTrack();
        }
        return null;
    }

    /**
     * Returns -1 when no player exists, which is never a valid position.
     */
    public long getCurrentPosition() {
        if (player == null) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    public void setOnStopListener(StopListener listener) {
        stopListener = listener;
    }

    /**
     * Clears the session first, which stops the player and releases the session, then abandons
     * focus, releases the player and cancels all timers. onPlayerUnavailable also calls it. On
     * Lollipop and later it releases mediaSession, as onDetachedFromWindow does too.
     */
    public void release() {
        setContent(null);
        playWhenReady = false;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (controlsHideTimer != null) {
            controlsHideTimer.cancel();
            controlsHideTimer = null;
        }
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        if (auxTimerOne != null) {
            auxTimerOne.cancel();
            auxTimerOne = null;
        }
        if (auxTimerTwo != null) {
            auxTimerTwo.cancel();
            auxTimerTwo = null;
        }
        stopListener = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.release();
        }
    }

    public void fadeIn() {
        ViewAnimator.animateAlpha(this, 1f);
    }

    /**
     * Shows the subtitle option immediately, and the flag keeps it shown on the next code-1 info
     * event. resetTrackOptions still hides it whenever playback stops.
     */
    public void setSubtitleOptionEnabled(boolean enabled) {
        subtitleOptionEnabled = enabled;
        if (subtitleTrackRadio.getVisibility() == View.GONE) {
            subtitleTrackRadio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the subtitle dimension resources in pixels, then recomputes the surface, seek panel
     * and subtitle positions.
     */
    public void applyLayoutDimensions() {
        ViewGroup.LayoutParams layoutParams = subtitleImageView.getLayoutParams();
        layoutParams.height = Math.round(getResources().getDimension(R.dimen.subtitleImageHeight));
        subtitleImageView.setLayoutParams(layoutParams);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.videoSubtitleTextSize));
        updateSurfaceSize();
    }

    /**
     * Single.just without subscribeOn runs on the calling thread, so the player is created
     * synchronously inside this callback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The player is created through Single from the saved player type, delivered to
        // onPlayerReady, or, on failure, handled by onPlayerUnavailable, which releases the whole
        // view.
        Single.just(Integer.valueOf(playerType))
                .map(this::createPlayer)
                .subscribe(this::onPlayerReady, this::onPlayerInitError);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * An exception thrown here reaches onPlayerInitError through the Single's error path.
     */
    private MediaPlayerApi createPlayer(Integer type) {
        return AppHelper.createPlayer(getContext(), type);
    }

    private void onPlayerInitError(Throwable err) {
        onPlayerUnavailable();
    }

    /**
     * release clears the session, so playback can only start again after a new setContent.
     */
    private void onPlayerUnavailable() {
        player = null;
        Toaster.show(getContext(), "Can't load player. Try another player.");
        release();
    }

    /**
     * surfaceReady is set here and not in surfaceCreated, so startPlayback waits for the player as
     * well as the surface. A start that was waiting in playWhenReady goes through play, which
     * reaches startPlayback from STOPPED.
     */
    private void onPlayerReady(MediaPlayerApi player) {
        this.player = player;
        surfaceReady = true;
        if (playWhenReady) {
            playWhenReady = false;
            play();
        }
    }

    /**
     * For positive-duration sessions the current position is saved, so the next prepare resumes
     * there. Then the player and audio focus are released. Any exception from setState is ignored.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (player != null && content != null && player.getDuration() > 0) {
            long position = player.getCurrentPosition();
            content.setWatchedPosition(position);
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        try {
            setState(STATE_STOPPED);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts listening for broadcasts and sets up remote media controls: a MediaSessionCompat on
     * Lollipop and later, a RemoteControlClient on Jelly Bean through KitKat. Because videoFit is
     * a BehaviorSubject, subscribing here replays its current value and resizes the surface once
     * right away.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeIntents();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initMediaSession();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            registerRemoteControl();
        }
        fitSubscription = videoFit.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onVideoFitChanged, ErrorLogger::log);
    }

    private void onVideoFitChanged(Integer fit) {
        updateSurfaceSize();
    }

    private void subscribeIntents() {
        intentSubscription = AppHelper.observeDefaultBroadcasts(getContext()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleIntent, ErrorLogger::log);
    }

    /**
     * AUDIO_BECOMING_NOISY shares the pause case. Next and previous become seek keys, connectivity
     * changes go to onConnectivityChanged, and other actions are ignored. A null action throws
     * NullPointerException from the string switch.
     */
    private void handleIntent(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_PAUSE:
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                pause();
                break;
            case ACTION_PLAY:
                play();
                break;
            case ACTION_PLAY_PAUSE:
                if (playbackState == STATE_PLAYING) {
                    pause();
                } else {
                    play();
                }
                break;
            case ACTION_NEXT:
                sendSeekKey(true);
                break;
            case ACTION_PREVIOUS:
                sendSeekKey(false);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                onConnectivityChanged();
                break;
        }
    }

    /**
     * Records a network loss that happens while playing. When the network returns, play is called
     * once unless playback is already playing, and play itself ignores the idle and preparing
     * states.
     */
    private void onConnectivityChanged() {
        if (AppHelper.isNetworkAvailable(getContext()) && resumeOnNetwork) {
            resumeOnNetwork = false;
            if (playbackState != STATE_PLAYING) {
                play();
            }
        } else if (playbackState == STATE_PLAYING && !AppHelper.isNetworkAvailable(getContext())) {
            resumeOnNetwork = true;
        }
    }

    /**
     * The client is created and registered once. Transport flags are applied again on every
     * attach.
     */
    @SuppressWarnings("deprecation")
    private void registerRemoteControl() {
        if (remoteControlClient == null) {
            // Build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getContext(), 0, mediaButtonIntent, 0);
            // Create and register the remote control client
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * Creates a new session on each attach, routes its callbacks to play, pause and sendSeekKey,
     * and reports playing immediately.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(getContext(), VideoPlayerView.class.getSimpleName());
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onSkipToNext() {
                sendSeekKey(true);
            }

            @Override
            public void onSkipToPrevious() {
                sendSeekKey(false);
            }
        });
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        setMediaState(true);
    }

    /**
     * Reports playing or paused, with position 0 and speed 1, to the session on Lollipop and
     * later, or to remoteControlClient on older versions.
     */
    private void setMediaState(boolean playing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                    .setState(state, 0L, 1.0F, SystemClock.elapsedRealtime())
                    .build();
            mediaSession.setPlaybackState(playbackState);
        } else {
            int state = playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED;
            remoteControlClient.setPlaybackState(state);
        }
    }

    /**
     * Undoes onAttachedToWindow and the media-button registration made in initView. Orientation
     * sensing is also turned off.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fitSubscription != null) {
            fitSubscription.unsubscribe();
            fitSubscription = null;
        }
        if (intentSubscription != null) {
            intentSubscription.unsubscribe();
            intentSubscription = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.release();
        }
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        AutoRotateListener orientationManager = this.orientationManager;
        if (orientationManager != null) {
            orientationManager.disable();
        }
    }

    /**
     * A permanent loss records whether playback was playing and stops it, outside startPlayback's
     * grace window. A transient loss pauses, and ducking drops the volume to 0.2 while playing.
     * Regaining focus restores full volume and resumes only after a permanent loss that
     * interrupted playback; play then reloads the stream from STOPPED.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            resumeAfterFocusLoss = playbackState == STATE_PLAYING;
            if (playbackState != STATE_IDLE && focusGranted) {
                setState(STATE_STOPPED);
                if (player != null) {
                    player.stop();
                }
            }
            focusGranted = true;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (playbackState == STATE_PLAYING) {
                if (player != null) {
                    player.setVolume(.2f);
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                player.setVolume(1f);
            }
            if (resumeAfterFocusLoss) {
                resumeAfterFocusLoss = false;
                play();
            }
        }
    }

    /**
     * While controls are visible, a finger down locks them and the matching up or cancel returns
     * to auto-hide. The 3 s hide timer therefore counts from the release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controlsVisible) {
                setInterfaceMode(MODE_CONTROLS_LOCKED);
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL
                || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controlsVisible) {
                setInterfaceMode(MODE_AUTO_HIDE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Key events are consumed here and not passed on to child views
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    public void setOnTimeChangeListener(TimeChangeListener listener) {
        timeChangeListener = listener;
    }

    public void setOnShowSettingsListener(ShowSettingsListener listener) {
        this.showSettingsListener = listener;
    }

    public interface ShowSettingsListener {

        void onShowSettings(boolean visible);

    }

    /**
     * Takes effect at the next onPlayerPrepared. Setting -1 brings back language matching.
     */
    public void setRestoredAudioTrack(int trackId) {
        this.restoredAudioTrack = trackId;
    }

    public void setRestoredSubtitleTrack(int trackId) {
        this.restoredSubtitleTrack = trackId;
    }

    public void onFocusLost() {
        settingsRadioGroup.focusFirstChild();
    }

    /**
     * Routes touches on the gesture overlay. One finger goes to tap and scroll detection, and a
     * second finger switches the rest of the gesture to pinch. gestureMode 0 means undecided, 1
     * pinch and 2 a horizontal scroll. Each down, up or cancel resets the mode and gestureHandled.
     */
    class GestureTouchListener implements View.OnTouchListener {
        private int gestureMode;
        private boolean gestureHandled;
        private GestureDetector tapDetector;
        private ScaleGestureDetector scaleDetector;

        private GestureTouchListener() {
            tapDetector = new GestureDetector(getContext(), new TapGestureListener());
            scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                gestureMode = 0;
                gestureHandled = false;
            }
            // Once a pinch has acted, the rest of the gesture returns false and feeds neither
            // detector.
            if (gestureHandled) {
                return false;
            }
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                gestureMode = 1;
            }
            if (gestureMode == 1) {
                scaleDetector.onTouchEvent(event);
            } else {
                tapDetector.onTouchEvent(event);
            }
            return true;
        }

        /**
         * A step factor of 1.1 or more clicks the menu once per gesture, and 0.9 or less finishes
         * the activity. For example, 1.15 opens the menu, 0.85 finishes, and 1.05 does nothing.
         */
        class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            private PinchZoomListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureHandled) {
                    return true;
                }
                if (detector.getScaleFactor() - 1 >= .1f) {
                    gestureHandled = true;
                    menuButton.performClick();
                } else if (1 - detector.getScaleFactor() >= .1f) {
                    ((BaseActivity) getContext()).finish();
                }
                return true;
            }
        }

        class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

            private TapGestureListener() {
            }

            /**
             * Toggles fit mode between 1 and 0 and saves it. Any stored value other than 1 becomes
             * 1.
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (videoFit.getValue() == 1) {
                    setVideoFit(0);
                } else {
                    setVideoFit(1);
                }
                return true;
            }

            /**
             * Fires only after the double-tap timeout expires, so a double tap never toggles the
             * controls.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setControlsVisible(!controlsVisible);
                return true;
            }

            /**
             * The first scroll hides the controls. If that first movement is mostly horizontal,
             * mode 2 is set and every later scroll in the gesture returns false.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gestureMode == 2) {
                    return false;
                }
                if (gestureMode == 0) {
                    setControlsVisible(false);
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        gestureMode = 2;
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Static nested class so it can be named in a ComponentName and instantiated by the system. It
     * only turns media-key down events into this class's broadcast actions.
     */
    public static class MediaButtonIntentReceiver extends BroadcastReceiver {
        /**
         * Media keys with no entry here, for example KEYCODE_MEDIA_PAUSE, are dropped. The headset
         * hook behaves as play/pause.
         */
        static SparseArray<String> keyActionMap = new SparseArray<String>() {{
            put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, VideoPlayerView.ACTION_PLAY_PAUSE);
            put(KeyEvent.KEYCODE_HEADSETHOOK, VideoPlayerView.ACTION_PLAY_PAUSE);
            put(KeyEvent.KEYCODE_MEDIA_NEXT, VideoPlayerView.ACTION_NEXT);
            put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, VideoPlayerView.ACTION_PREVIOUS);
            put(KeyEvent.KEYCODE_MEDIA_PLAY, VideoPlayerView.ACTION_PLAY);
        }};

        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is handled, so each press sends one broadcast rather than two.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            int keycode = event.getKeyCode();
            sendMappedAction(context, keycode);
        }

        private void sendMappedAction(Context context, int keycode) {
            String mappedAction = keyActionMap.get(keycode);
            if (mappedAction == null) {
                return;
            }
            // The broadcast carries only the action string, which handleIntent matches against the
            // ACTION constants.
            context.sendBroadcast(new Intent(mappedAction));
        }
    }
}
