/*
 * Plays the signed-in user's selected radio channel in a service that can be both bound and
 * started. Commands arrive as local broadcasts, start intents from notification buttons, media
 * session callbacks and audio focus changes, and all of them end in play, pause or skipTrack. The
 * current channel is the selected item of the user's BookmarkListModel; it is read on every call
 * and republished by notifyStateChanged. The playing flag and resumeAfterFocus are shared by all
 * these paths. The player field must be set before playback or onDestroy, because both call it
 * directly.
 */
package com.mimetec.stalkertv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.AppHelper;
import unnamed.BookmarkListModel;
import unnamed.Channel;
import android.support.v4.content.ContextCompat;
import unnamed.ErrorLogger;
import unnamed.InjectionHelper;
import rx.Observable;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import rx.Subscription;
import unnamed.MediaPlayerApi;
import unnamed.UserManager;
import rx.android.schedulers.AndroidSchedulers;

public class RadioService extends Service {
    /**
     * Single id for the playback notification. startForeground and the notify calls in pause and
     * skipTrack all replace the same entry, and onDestroy cancels it.
     */
    private static final int NOTIFICAITON_ID = 155260;

    /**
     * Set when playback is interrupted by audio focus loss, or by network loss while playing, and
     * cleared by play. While it is set, pause keeps audio focus instead of abandoning it.
     */
    private boolean resumeAfterFocus;
    private AudioManager audioManager;

    private ComponentName mediaButtonReceiver;

    /**
     * The user's channel list. Its selected item is the current channel for every playback method,
     * errors are posted to it, and onDestroy clears the selection.
     */
    private BookmarkListModel channelStore;
    public MediaPlayerApi player;

    private NotificationManagerCompat notificationHelper;

    private LocalBinder binder;

    private Subscription broadcastSubscription;
    private Subscription pingSubscription;

    private AudioFocusListener audioFocusListener = new AudioFocusListener();
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * play sets this before its early returns and pause clears it first, so it reflects the last
     * request rather than whether audio is sounding.
     */
    private boolean playing;
    /**
     * Created only from Ice Cream Sandwich up to before Lollipop; from Lollipop on, mediaSession
     * is used instead.
     */
    private RemoteControlClient remoteControlClient;

    public RadioService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InjectionHelper.inject(this);

        // A signed-in user must exist when the service is created. Its channel store is fetched
        // once and kept for the service's lifetime.
        channelStore = UserManager
                .getInstance()
                .getCurrentUser()
                .getChannelStore();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationHelper = NotificationManagerCompat.from(this);
        // Registered on every version and unregistered in onDestroy. Before Lollipop, the
        // remote-control client sends its button broadcasts to this same receiver.
        mediaButtonReceiver = new ComponentName(getPackageName(), VideoPlayerView.MediaButtonIntentReceiver.class.getName());

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        binder = new LocalBinder();

        createNotificationChannel(this);

        // From Lollipop, a MediaSessionCompat handles controls. From Ice Cream Sandwich up to
        // Lollipop, a RemoteControlClient does instead and mediaSession stays null, so
        // updateMediaSession returns early on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupMediaSession();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerRemoteControl();
        }

        subscribeToActions();
    }

    private void subscribeToActions() {
        List<String> actions = Arrays.asList(
                "com.mimetec.stalkertv.START_PING",
                "com.mimetec.stalkertv.STOP_PING");

        // The two ping actions are listened for besides the player and system actions that
        // observePlayerIntents always adds.
        broadcastSubscription = AppHelper.observePlayerIntents(this, actions)
                .subscribe(this::handleAction, ErrorLogger::log);
    }

    /**
     * Maps each observed broadcast to the matching playback call; actions not listed here are
     * ignored.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "com.mimetec.stalkertv.STOP_PING": {
                // Stopping leaves pingSubscription set; a later START_PING replaces it.
                if (pingSubscription != null) {
                    pingSubscription.unsubscribe();
                }
                break;
            }
            case "com.mimetec.stalkertv.START_PING": {
                // Pinging starts only while playing, so a START_PING that arrives while paused is
                // dropped rather than deferred.
                if(playing) {
                    pingSubscription = startPingTimer();
                }
                break;
            }
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY": {
                play();
                break;
            }
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PAUSE": {
                pause();
                break;
            }
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_NEXT": {
                skipTrack(true);
                break;
            }
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PREVIOUS": {
                skipTrack(false);
                break;
            }
            case "com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE": {
                if (playing) {
                    pause();
                } else {
                    play();
                }
                break;
            }
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                onConnectivityChanged();
                break;
            }
            // When audio is becoming noisy, such as on unplugging headphones, playback pauses
            // instead of continuing through the speaker.
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY: {
                pause();
                break;
            }
        }
    }

    private Subscription startPingTimer() {
        // startWith emits 0 at once, then a tick follows every 120 seconds, so the first ping goes
        // out as soon as the timer starts. ping runs in doOnNext, before observeOn, so it is not
        // moved to the main thread. An error ends the stream through emptyOnError, so a failed
        // ping stops all later pings without reaching ErrorLogger.
        return Observable.interval(120, TimeUnit.SECONDS)
                .startWith(0L)
                .doOnNext(this::ping)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(RadioService::emptyOnError)
                .subscribe(RadioService::onPingTick, ErrorLogger::log);
    }

    /**
     * All the work happens in ping; this subscriber only keeps the timer running until it is
     * unsubscribed.
     */
    private static void onPingTick(Long __) {

    }

    /**
     * Each tick pings the API for whoever is signed in at that moment; the tick value itself is
     * unused.
     */
    private void ping(Long __) {
        ApiClient.getInstance(getApplicationContext()).ping(
                UserManager.getInstance().getCurrentUser()
        );
    }

    private static Observable<Long> emptyOnError(Throwable throwable) {
        return Observable.empty();
    }

    /**
     * Losing the network while playing only sets resumeAfterFocus; it does not pause. When a
     * network is available and the flag is set, the flag is cleared and play runs only if playing
     * is false. For example, after an audio focus loss has paused playback and set the flag, the
     * return of the network restarts the channel.
     */
    private void onConnectivityChanged() {
        if (AppHelper.isNetworkAvailable(this) && resumeAfterFocus) {
            resumeAfterFocus = false;
            if(!isPlaying()) {
                play();
            }
        } else if (isPlaying() && !AppHelper.isNetworkAvailable(this)) {
            resumeAfterFocus = true;
        }
    }

    /**
     * Clears playing before checking for a channel, so the state reads paused even with nothing
     * selected. With a channel selected, it pauses the player, posts the paused notification and
     * leaves the foreground.
     */
    public void pause() {
        playing = false;
        final Channel channel = getCurrentItem();

        if (channel == null) {
            return;
        }

        player.pause();

        notificationHelper.notify(NOTIFICAITON_ID, buildNotification(false));
        // Below Lollipop, stopForeground(true) also removes the notification. From Lollipop, false
        // keeps the paused notification showing so its buttons can resume playback.
        stopForeground(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);

        updateMediaSession();

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);

        // Focus is kept while paused for a transient loss, so that its return resumes play.
        if(am != null && !resumeAfterFocus) {
            am.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Notification channels exist only from Android O. The id "radio_channel" must match the one
     * buildNotification passes to its builder, and low importance keeps the channel silent.
     */
    private void createNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = context.getString(R.string.notific_chan_name);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(
                    "radio_channel",
                    name,
                    importance);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Order matters: playing is set and resumeAfterFocus cleared first. A selected channel and
     * granted audio focus are then required before the player is reset and prepared. The player
     * does not start here; onPlayerReady starts it once preparation completes, and meanwhile
     * startForeground shows the playing notification.
     */
    public void play() {
        playing = true;
        resumeAfterFocus = false;

        if (getCurrentItem() == null) {
            return;
        }

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (am == null) {
            return;
        }

        int r = am.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);


        // If focus is refused, nothing is prepared, although playing stays true.
        if(r != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        // Every play resets the player and prepares it again from the current channel's URL, which
        // is how skipTrack switches streams while playing.
        player.reset();
        preparePlayer();

        updateMediaSession();

        startForeground(NOTIFICAITON_ID, buildNotification(true));
    }

    /**
     * Mirrors the current channel and the playing flag into the session. The title becomes the
     * channel name, the state becomes PLAYING or PAUSED, and the position is always 0.
     */
    private void updateMediaSession() {
        Channel channel = getCurrentItem();

        if(channel == null || mediaSession == null) {
            return;
        }

        String channelName = channel.getName();
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, channelName);
        mediaSession.setMetadata(builder.build());
        final int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, 0, 1.0f)
                .build();
        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * The parameter shadows the field and only picks the play or pause icon. Actions are added as
     * previous, play/pause and next, so compact-view indices 0, 1 and 2 refer to them in that
     * order.
     */
    private Notification buildNotification(boolean playing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "radio_channel");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(false);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // mediaSession is non-null here because onCreate builds it on Lollipop and later.
            builder.setStyle(new MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2, 3));
            builder.setColor(ContextCompat.getColor(this, R.color.primary));
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setColorized(false);
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_art);
        builder.setLargeIcon(icon);

        builder.setSmallIcon(R.drawable.ic_notification);

        Channel channel = getCurrentItem();

        if(channel != null) {
            builder.setContentTitle(channel.getName());
        }

        builder.addAction(R.drawable.ic_actions_player_prev, "", createActionIntent("com.mimetec.stalkertv.PLAY_PREVIOUS"));
        builder.addAction(playing ? R.drawable.ic_actions_player_pause : R.drawable.ic_actions_player_play, "", createActionIntent("com.mimetec.stalkertv.PLAY_PAUSE"));
        builder.addAction(R.drawable.ic_actions_player_next, "", createActionIntent("com.mimetec.stalkertv.PLAY_NEXT"));

        builder.setContentIntent(createContentIntent());
        // Dismissing the notification starts this service with an intent that has no action, which
        // onStartCommand ignores.
        builder.setDeleteIntent(createServiceIntent());

        return builder.build();
    }

    /**
     * Tapping the notification opens RadioActivity with PENDING_INTENT_START set to true.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(getApplicationContext(), RadioActivity.class);
        intent.putExtra("PENDING_INTENT_START", true);

        return PendingIntent.getActivities(getApplicationContext(), 0,
                new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each button's PendingIntent targets this service with request code 0. They stay distinct
     * because PendingIntent matching compares the intent's action.
     */
    private PendingIntent createActionIntent(String action) {
        ComponentName component = new ComponentName(this, RadioService.class);
        Intent intent = new Intent(action);
        intent.setComponent(component);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    private PendingIntent createServiceIntent() {
        Intent service = new Intent(this, RadioService.class);
        return PendingIntent.getService(
                this,
                0,
                service,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Relies on play having already checked that a channel is selected. Any exception from setting
     * the source or preparing goes to handleError, which posts it to the channel store and pauses.
     */
    private void preparePlayer() {
        try {
            String url = getCurrentItem().getUrl();
            player.setDataSource(url);
            player.prepareAsync();
            // Listeners are attached after prepareAsync(); whether a preparation finishing first
            // still reaches onPlayerReady depends on the player.
            player.setOnPreparedListener(this::onPlayerReady);
            player.setOnErrorListener(this::reportPlayerError);
        } catch (Exception err) {
            handleError(err);
        }
    }

    /**
     * Starts only if playing is still true, so a pause during asynchronous preparation keeps the
     * stream from starting.
     */
    private void onPlayerReady(MediaPlayerApi mediaPlayer) {
        if (isPlaying()) {
            player.start();
        }
    }

    private void reportPlayerError() {
        handleError(new Error("Media player error"));
    }

    /**
     * Subscribers of the channel store receive the error before the service pauses.
     */
    private void handleError(Throwable err) {
        channelStore.postError(err);
        pause();
    }

    /**
     * Before Lollipop, the client is created and registered once and then reused; each call only
     * refreshes its transport flags.
     */
    private void registerRemoteControl() {
        if (remoteControlClient == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }

        remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                        | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                        | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                        | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
        );
    }

    /**
     * Maps the session's play, pause and skip callbacks onto this service's own methods, and makes
     * the session active in the paused state. FLAG_HANDLES_MEDIA_BUTTONS routes hardware media
     * keys to the session.
     */
    private void setupMediaSession() {
        ComponentName mediaButton = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        mediaSession = new MediaSessionCompat(this, getString(R.string.app_name), mediaButton, null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f)
                .build();
        mediaSession.setPlaybackState(playbackState);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                play();
                notifyStateChanged();
            }

            @Override
            public void onPause() {
                super.onPause();
                pause();
                notifyStateChanged();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skipTrack(true);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipTrack(false);
            }
        });
        mediaSession.setActive(true);

        transportControls = mediaSession.getController().getTransportControls();
    }

    /**
     * Handles the actions sent by the notification's buttons. START_NOT_STICKY means the system
     * does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // действие, передаваемое сервису
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case "com.mimetec.stalkertv.PLAY":
                    play();
                    notifyStateChanged();
                    break;
                case "com.mimetec.stalkertv.PAUSE":
                    pause();
                    notifyStateChanged();
                    break;
                case "com.mimetec.stalkertv.PLAY_PAUSE":
                    togglePlayPause();
                    notifyStateChanged();
                    break;
                case "com.mimetec.stalkertv.PLAY_NEXT":
                    skipTrack(true);
                    break;
                case "com.mimetec.stalkertv.PLAY_PREVIOUS":
                    skipTrack(false);
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
        notifyStateChanged();
    }

    /**
     * Re-emits the current channel to subscribers of the selection, so observers learn of a play
     * or pause even when the channel has not changed.
     */
    public void notifyStateChanged() {
        channelStore.getSelectedItem().onNext(getCurrentItem());
    }

    /**
     * Moves the selection one step forward or back. While playing, play restarts with the new
     * channel; otherwise only the notification is refreshed with the new title. With no channel
     * selected, nothing happens.
     */
    public void skipTrack(boolean next) {
        if (getCurrentItem() == null) {
            return;
        }

        channelStore.selectNeighbor(next);

        if (isPlaying()) {
            play();
        } else {
            notificationHelper.notify(NOTIFICAITON_ID, buildNotification(false));
        }
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: media button receiver, broadcast and ping subscriptions,
        // player, session, notification, selection, and finally audio focus.
        super.onDestroy();

        try {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception e) {
            // Just in case it was not registered
        }

        if(broadcastSubscription != null) {
            broadcastSubscription.unsubscribe();
        }

        if(pingSubscription != null) {
            pingSubscription.unsubscribe();
        }

        player.release();

        if(mediaSession != null) {
            mediaSession.release();
        }

        notificationHelper.cancel(NOTIFICAITON_ID);
        // With the selection cleared, getCurrentItem returns null, so a later play, pause or
        // skipTrack on a lingering reference returns early.
        channelStore.setSelectedItem(null);

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returned from onBind so that clients in the same process can call public methods such as
     * play, pause and skipTrack directly.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * Null when nothing is selected; play, pause, skipTrack and updateMediaSession check for that
     * case.
     */
    private Channel getCurrentItem() {
        return channelStore.getSelectedItem().getValue();
    }

    /**
     * Turns audio focus changes into pauses and resumes, using resumeAfterFocus to remember what
     * to restart.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private AudioFocusListener() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // AudioManager.AUDIOFOCUS_LOSS     поставить на паузу с долгим ожиданием возврати фокуса
            // AudioManager.AUDIOFOCUS_LOSS_TRANSIENT   поставить на паузу вернуть фокус
            // AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK      позволить микшировать сигнал
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss pauses first, which abandons focus unless the flag was already
                // set. It then sets the flag so that a later gain or a network return can resume.
                pause();
                resumeAfterFocus = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && player != null) {
                // A transient loss pauses what plays and marks it to resume when focus returns.
                resumeAfterFocus = isPlaying();
                pause();
                notifyStateChanged();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && resumeAfterFocus) {
                // Example: a call briefly takes focus while playing, so the flag is set and pause
                // keeps focus. When the call ends and focus returns, this branch clears the flag
                // and play resumes the channel.
                resumeAfterFocus = false;
                play();
            }
        }
    }
}
