package com.mimetec.stalkertv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mimetec.stalkertv.extensions.views.CascadeView;
import com.mimetec.stalkertv.users.User;

import unnamed.BaseActivity;
import unnamed.ContentFragment;
import unnamed.MovieDetailsFragment;
import unnamed.MovieInfoFragment;
import unnamed.MovieListFragment;
import unnamed.MoviesMenuFragment;
import unnamed.PlaybackSession;
import unnamed.SearchFilterFragment;
import unnamed.Episode;
import unnamed.SeasonListFragment;
import unnamed.SubtitleController;
import unnamed.ThemeUtils;
import unnamed.Video;

/**
 * Movies and series: filters, the movie list and the details of the selected movie; the movie
 * menu (info, episodes, play) opens over them in a CascadeView, and the player over everything.
 */
public class MoviesActivity extends BaseActivity {
    /** Set by MoviesActivityBinder; the movie fragments and the player get the same controller. */
    public SubtitleController subtitleController;

    private ContentFragment contentFragment;
    private View playerFrame;
    private CascadeView menuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a portrait_only device this screen runs in landscape, either way up, following the
        // sensor.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // below take it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies);

        // The player fragment is not added by the transaction below, so it is found right after
        // setContentView, on a fresh start and on a recreate alike.
        contentFragment = (ContentFragment) getSupportFragmentManager().findFragmentById(R.id.movies_player);
        playerFrame = findViewById(R.id.movies_player_frame);
        menuView = findViewById(R.id.movies_menu);

        // On a recreate the fragment manager restores the fragments it already holds; adding them
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.movies_filter, new SearchFilterFragment())
                    .replace(R.id.movies_list, new MovieListFragment())
                    .replace(R.id.movies_details, new MovieDetailsFragment())
                    .commit();
            menuView.setLeftFragment(new MoviesMenuFragment());
        }
    }

    /**
     * A row of the list was clicked: the details lock a censored movie again.
     */
    public void onMovieSelected() {
        ((MovieDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.movies_details)).refresh();
    }

    public void openMovie() {
        menuView.show();
    }

    public void showInfo() {
        menuView.setCentralFragment(new MovieInfoFragment());
    }

    public void showTracks() {
        menuView.setCentralFragment(new SeasonListFragment());
    }

    public void playMovie(boolean resume, int fileId) {
        play(resume, fileId);
    }

    /**
     * Plays the selected movie, or its current episode. fileId is the file picked by the user, 0
     * for none; the quality and languages picked for an episode narrow the choice of file. With
     * resume set, playback continues at the watched time the portal keeps. For an episode, the
     * player's step buttons show when there is a next or previous episode.
     */
    public void play(boolean resume, int fileId) {
        User user = getCurrentUser();
        // With no selected movie, nothing plays and the player stays as it is.
        Video video = user.getVideoListModel().getSelectedItem().getValue();
        if (video == null) {
            return;
        }

        PlaybackSession session = new PlaybackSession(this, video, user);
        session.setEpisode(video.getCurrentEpisode());
        session.setRequestedFileId(fileId);
        session.setQualityId(video.getSelectedQualityId());
        session.setRequiredLanguages(video.getSelectedLanguages());
        if (resume) {
            // The portal's watched time is in seconds and the position is in milliseconds: 95 s
            // becomes 95000. The long literal keeps large times from overflowing int.
            session.setWatchedPosition(video.getWatchedTime() * 1000L);
        }
        session.setHasNext(video.getNextEpisode() != null);
        session.setHasPrevious(video.getPreviousEpisode() != null);

        // dispatchKeyEvent and onBackPressed decide by this visibility, so the frame is shown as
        // the session is handed over.
        playerFrame.setVisibility(View.VISIBLE);
        contentFragment.setContent(session);
    }

    /**
     * The player's step buttons arrive as PAGE_UP and PAGE_DOWN: while the player shows, they play
     * the next or the previous episode, if there is one, from its start.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The step keys act only while the player shows; otherwise video stays null and every key
        // takes the usual path.
        Video video = playerFrame.getVisibility() == View.VISIBLE
                ? getCurrentUser().getVideoListModel().getSelectedItem().getValue() : null;
        Episode episode = null;
        if (video != null && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            episode = video.getNextEpisode();
        } else if (video != null && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            episode = video.getPreviousEpisode();
        }
        // Other keys, and a step with no episode on that side, are left to the default handling.
        if (episode == null) {
            return super.dispatchKeyEvent(event);
        }
        // The down and the up events are both consumed, but only the down steps, so one press
        // moves one episode.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The new episode's subtitle files are scanned before it plays.
            subtitleController.scanSubtitleFiles(episode.getFiles());
            video.setCurrentEpisode(episode);
            // A stepped-to episode starts from the beginning, with no file picked.
            play(false, 0);
        }
        return true;
    }

    /**
     * Back closes the player first, then the movie menu, and only then the screen.
     */
    @Override
    public void onBackPressed() {
        if (playerFrame.getVisibility() == View.VISIBLE) {
            // The session is cleared as well as hidden, so the next play() hands over a new one.
            contentFragment.setContent(null);
            playerFrame.setVisibility(View.GONE);
        } else if (menuView.getVisibility() == View.VISIBLE) {
            menuView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the subtitle cues and the files scanned for this screen.
        subtitleController.release();
    }
}
