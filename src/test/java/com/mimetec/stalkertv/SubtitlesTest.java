/*
 * Checks the path a subtitle file takes from the portal's SRT file to the player's caption line.
 * The file is downloaded into the app's files directory and offered in the player's subtitle list,
 * which is reached through the settings button. It is then shown cue by cue and deleted when the
 * movie screens close. MoviesScreen drives the screens, and offered and track find a list entry by
 * its text. Both wait with Host.await, because the list fills after the click.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.StreamCatalog;
import stubs.Host;
import unnamed.FileDownloader;

/** A movie's SRT file is downloaded, offered among the player's subtitles and shown cue by cue. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void chosenSrtFileShowsEachCueAtItsTime()
    {
        MoviesScreen screen = playQuietRiver();
        offered(screen, "English").performClick();

        // The portal's cues run from 20, 40 and 60 seconds for ten seconds each, so 45 s falls
        // inside cue 2. The portal builds its text from the film's name, the file's first language
        // and the cue number.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        Host.await(() -> screen.text(R.id.tv_subtitle).equals("Quiet River (en) 2\n"));
        // Between two cues the line is empty.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After ten more seconds the clock is at 55 s: cue 2 ended at 50 s and cue 3 starts at 60
        // s.
        Host.await(() -> screen.text(R.id.tv_subtitle).isEmpty());
    }

    @Test
    public void leavingTheMoviesDeletesTheDownloadedFile()
    {
        MoviesScreen screen = playQuietRiver();
        // The portal serves this file at /subtitles/2012.srt, and the test expects it saved under
        // that same name.
        File srt = new File(screen.activity.getFilesDir(), "2012.srt");
        Host.await(srt::exists);
        // The first back press leaves the player and the second leaves the movie screen, which
        // finishes the activity.
        screen.back();
        screen.back();
        assertTrue(screen.activity.isFinishing());
        // The rest of the lifecycle is run by hand, since the file must be gone once destroy has
        // run.
        screen.controller.pause().stop().destroy();
        assertFalse(srt.exists());
    }

    @Test
    public void theSubtitleFileOfAFilmWithTwoFilesIsOffered()
    {
        MoviesScreen screen = new MoviesScreen();
        screen.select("Laugh Lines");
        screen.play(0);
        // The subtitle file must be offered even though the film has more than one file.
        offered(screen, "German");
    }

    @Test
    public void aSubtitleFileThePortalDoesNotHaveIsNotSaved()
    {
        Context app = RuntimeEnvironment.getApplication();

        // The portal answers 404 for a subtitle id it does not hold; the download must then give
        // null rather than fail.
        assertNull(FileDownloader.downloadFile(app, "http://portal.example/subtitles/2099.srt").toBlocking().value());
        assertFalse(new File(app.getFilesDir(), "2099.srt").exists());
    }

    @Test
    public void anEpisodesSubtitleFileIsOfferedEachTimeTheEpisodeIsChosen()
    {
        // 1_200_000 matches the 00:20:00 that the test waits for, so the length is in
        // milliseconds.
        StreamCatalog.put("http://stream.example/vod/3131.mp4", 1_200_000, 1280, 720, new String[]{"en"}, new String[0]);
        MoviesScreen screen = new MoviesScreen();
        ExpandableListView seasons = screen.seasons("City Cases");
        // The first season is open: its third episode is the list's fourth row.
        screen.act(() -> seasons.performItemClick(null, 3, 0));
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:20:00"));
        // The same episode is chosen a second time after going back, and its subtitle file must be
        // offered again.
        screen.back();
        screen.act(() -> seasons.performItemClick(null, 3, 0));
        offered(screen, "English");
    }

    private static MoviesScreen playQuietRiver()
    {
        // 100_000 ms is the 00:01:40 waited for below, so the cues at 20 to 70 seconds all fall
        // within the film.
        StreamCatalog.put("http://stream.example/vod/2011.mp4", 100_000, 1280, 720, new String[]{"en"}, new String[0]);
        MoviesScreen screen = new MoviesScreen();
        screen.select("Quiet River");
        screen.play();
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:01:40"));
        return screen;
    }

    /** Opens the player's subtitle list as a user does and waits for the entry with the given name. */
    private static View offered(MoviesScreen screen, String name)
    {
        View option = screen.activity.findViewById(R.id.rb_subtitle);
        // The subtitle option becomes visible only once the player has subtitles to offer.
        Host.await(() -> option.getVisibility() == View.VISIBLE);
        screen.activity.findViewById(R.id.iv_settings).performClick();
        option.performClick();
        Host.await(() -> track(screen, name) != null);
        return track(screen, name);
    }

    /** The entry of the player's subtitle list with the given name. */
    private static View track(MoviesScreen screen, String name)
    {
        // The list is the placeholder's first child, which is null until a fragment is added; the
        // loop's null check covers that case.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.activity.findViewById(R.id.ll_fragment_placeholder)).getChildAt(0);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
        {
            // Every child is taken to be a TextView, and an entry matches only on its full text.
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString()))
            {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
