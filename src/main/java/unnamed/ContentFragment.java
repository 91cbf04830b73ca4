package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Player host of the TV, radio and movies screens: plays the session its activity hands over in a
 * VideoPlayerView and shows the SRT subtitles of the injected controller over it.
 * subtitleController is set by ContentFragmentInjector.
 */
public class ContentFragment extends ActivityAwareFragment {

    /**
     * Package-visible so ContentFragmentInjector can set it; null until InjectionHelper.inject
     * runs in onCreate.
     */
    SubtitleController subtitleController;

    private VideoPlayerView playerView;
    private PlaybackSession content;
    /**
     * Kept so onDestroyView can stop the subtitle updates once the player view is gone.
     */
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so subtitleController is set before the view is
        // made.
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        playerView = (VideoPlayerView) view.findViewById(R.id.video_player);

        // The controller writes the cue for each position the player reports into the player's
        // subtitle line; the subtitle option appears once the scanned files hold subtitles.
        subtitleController.setTextView(playerView.getSubtitleTextView());
        playerView.setOnTimeChangeListener(subtitleController::onPositionChanged);
        // Results are moved to the main thread because they change the player's views.
        subscription = subtitleController.getHasSubtitles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerView::setSubtitleOptionEnabled, ErrorLogger::log);

        return view;
    }

    /**
     * Plays the session; the same session again keeps playing, null stops and releases the
     * current one.
     */
    public void setContent(PlaybackSession content) {
        // The player keeps a session's position only when its surface goes; a session taken off
        // while it plays keeps the position reached here, so its release reports how far it was
        // watched.
        if (this.content != null && !this.content.equals(content) && playerView.getCurrentPosition() > 0) {
            this.content.setWatchedPosition(playerView.getCurrentPosition());
        }
        // Only a different session replaces the field; an equal one keeps the stored instance, and
        // null always clears it.
        if (content == null || !content.equals(this.content)) {
            this.content = content;
        }
        // Needs onCreateView to have run, since playerView is null before it.
        playerView.setContent(content);
        playerView.play();
    }

    /**
     * The controller of the SRT subtitles shown over this player; the track list offers its tracks.
     */
    public SubtitleController getSubtitleController() {
        return subtitleController;
    }

    /**
     * Starts the stream again when it has stopped or failed; a playing stream is left alone.
     */
    public void play() {
        playerView.play();
    }

    /**
     * Like every call that reaches playerView, this needs onCreateView to have run first.
     */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        playerView.setOnMenuClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The surface, and the player with it, is rebuilt after the screen comes back.
        playerView.play();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, the reverse of onResume, which plays only after
        // super.onResume.
        playerView.pause();
        super.onPause();
    }

    /**
     * The host activities keep running across rotation, so the player takes the dimensions of the
     * new configuration here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerView.applyLayoutDimensions();
    }

    /**
     * Releasing the player also releases its session, which reports the watched position.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (subscription != null) {
            // Nulled so the check above skips it until onCreateView subscribes again.
            subscription.unsubscribe();
            subscription = null;
        }

        playerView.release();
        // Detached so the controller stops writing into the released player's subtitle line;
        // onCreateView attaches the next one.
        subtitleController.setTextView(null);
    }
}
