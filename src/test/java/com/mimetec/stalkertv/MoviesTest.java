/*
 * Robolectric tests of the movies and series screen, each driven through a MoviesScreen that signs
 * in and opens the vclub module with three titles listed. They pick spinner entries the way the
 * remote does, click rows and buttons, and then poll with Host.await. They check the list and its
 * HTML info card, and the requests recorded by host.portal. Playback tests register stream lengths
 * with StreamCatalog before the screen opens and read them back from the player's time labels.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import standin.StreamCatalog;
import stubs.Host;
import unnamed.Video;

/** Browsing movies and series: the list, its filters, details, seasons, favourites. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void listsMoviesAndShowsTheSelectedOnesDetails()
    {
        MoviesScreen screen = new MoviesScreen();
        // The portal's three titles, listed in the order checked here.
        assertEquals(Arrays.asList("City Cases", "Laugh Lines", "Quiet River"), screen.titles());

        screen.select("Quiet River");
        // Details load after the selection, so the description is awaited before the genre and
        // rating are checked.
        Host.await(() -> screen.text(R.id.details).contains("A drama by the river."));
        assertTrue(screen.text(R.id.details).contains("Drama"));
        assertTrue(screen.text(R.id.rating_secondary).contains("7.40"));
    }

    @Test
    public void categoryGenreAndSortNarrowAndOrderTheList()
    {
        MoviesScreen screen = new MoviesScreen();
        Spinner category = screen.activity.findViewById(R.id.search_movies_category_spinner);
        // The spinner is filled asynchronously; three entries include "All categories", "Films"
        // and "Series".
        Host.await(() -> category.getCount() == 3);
        pick(category, "Films");
        Host.await(() -> screen.titles().equals(Arrays.asList("Laugh Lines", "Quiet River")));
        // The card is raw HTML handed to the WebView, hence the closing font tags in the expected
        // text.
        Host.await(() -> infoCard(screen).contains("Director: </font>D. Director")
                && infoCard(screen).contains("Actors: </font>E. Actor") && infoCard(screen).contains("Description: </font>A comedy."));

        Spinner genre = screen.activity.findViewById(R.id.search_movies_genre_spinner);
        Host.await(() -> genre.getCount() == 3);
        pick(genre, "Comedy");
        Host.await(() -> screen.titles().equals(Arrays.asList("Laugh Lines")));
        pick(genre, "Drama");
        Host.await(() -> screen.titles().equals(Arrays.asList("Quiet River")));
        // The genre list opened (taking the window's focus) and closed with no pick: the genre reset
        // in code when Series is picked is no user's pick, so no extra list load follows (checked below).
        genre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Focus leaving and returning to the window, as it does when the genre popup opens and
        // closes.
        screen.controller.windowFocusChanged(false).windowFocusChanged(true);
        pick(category, "Series");
        Host.await(() -> screen.titles().equals(Arrays.asList("City Cases")));

        pick(category, "All categories");
        Spinner order = screen.activity.findViewById(R.id.line_g_spinner);
        pick(order, "By title, descending");
        Host.await(() -> screen.titles().equals(Arrays.asList("Quiet River", "Laugh Lines", "City Cases")));
        Host.await(() -> infoCard(screen).contains("Director: </font>A. Director"));
        pick(order, "Newest years, by date added");
        Host.await(() -> screen.titles().equals(Arrays.asList("City Cases", "Laugh Lines", "Quiet River")));
        pick(order, "By rating");
        Host.await(() -> screen.titles().equals(Arrays.asList("City Cases", "Quiet River", "Laugh Lines")));
        // Each sort is requested from the first page, with 50 rows per page.
        assertTrue(host.portal.requests().stream().anyMatch(r -> r.getPath().endsWith("/movies?sortby=year&limit=50&offset=0")));
        assertTrue(host.portal.requests().stream().anyMatch(r -> r.getPath().endsWith("/movies?sortby=rating&limit=50&offset=0")));
        // Counts requests that filter by category alone; exactly two are expected, one each for
        // the Films and Series picks.
        assertEquals(2, host.portal.requests().stream().filter(r -> r.getPath().contains("categoryId=") && !r.getPath().contains("genreId")).count());
    }

    @Test
    public void aLongListShowsItsNextPageAndANewFilterStartsAtTheFirstPage()
    {
        MoviesScreen screen = new MoviesScreen();
        // 57 films more: 60 in all, two pages of 50.
        synchronized (host.portal)
        {
            JsonArray movies = host.portal.data().getAsJsonArray("movies");
            for (int i = 0; i < 57; i++)
            {
                // Each new film is a deep copy of the first movie, so the edits do not touch it.
                // Ids run from 1000 to 1056 and names from "Film 00" to "Film 56".
                JsonObject film = movies.get(0).getAsJsonObject().deepCopy();
                film.addProperty("id", 1000 + i);
                film.addProperty("name", String.format("Film %02d", i));
                movies.add(film);
            }
        }
        Spinner order = screen.activity.findViewById(R.id.line_g_spinner);
        pick(order, "By title");
        // The first page holds 50 of the 60 titles.
        Host.await(() -> screen.titles().size() == 50);
        // Selecting the last loaded row, index 49, brings in the remaining 10 (50 + 10 = 60).
        screen.list().setSelection(49);
        Host.await(() -> screen.titles().size() == 60);

        // Back at the top, under the descending order, a new category starts at its own first page.
        screen.list().setSelection(0);
        pick(order, "By title, descending");
        // A new order restarts at one 50-row page; descending by title, "Quiet River" sorts first.
        Host.await(() -> screen.titles().size() == 50 && screen.titles().get(0).equals("Quiet River"));
        pick(screen.activity.findViewById(R.id.search_movies_category_spinner), "Series");
        Host.await(() -> screen.titles().equals(Arrays.asList("City Cases")));
    }

    @Test
    public void seriesListsItsSeasonsAndPlaysTheChosenEpisode()
    {
        // Registered lengths in ms: 1,500,000 shows as 00:25:00, 1,200,000 as 00:20:00, and
        // 600,000 as 00:10:00.
        StreamCatalog.put("http://stream.example/vod/3121.mp4", 1_500_000, 1280, 720, new String[]{"en"}, new String[0]);
        StreamCatalog.put("http://stream.example/vod/3131.mp4", 1_200_000, 1280, 720, new String[]{"en"}, new String[0]);
        StreamCatalog.put("http://stream.example/vod/3211.mp4", 600_000, 1280, 720, new String[]{"en"}, new String[0]);
        MoviesScreen screen = new MoviesScreen();
        ExpandableListView seasons = screen.seasons("City Cases");
        // Two seasons, the first holding three episodes.
        assertEquals(2, seasons.getExpandableListAdapter().getGroupCount());
        assertEquals(3, seasons.getExpandableListAdapter().getChildrenCount(0));
        // The first season is open: its second episode is the list's third row. Of its two files, the second
        // (quality 5) is chosen; the third episode's subtitle file, listed first, is no stream for that choice.
        screen.act(() -> seasons.performItemClick(null, 2, 0));
        // Second row of the file dialog that the episode click opened.
        screen.choose(1);
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:25:00"));
        // Episodes are loaded per season, from the series' season path.
        assertTrue(host.portal.requests().stream().anyMatch(r -> r.getPath().endsWith("/movies/203/seasons/31/episodes")));

        // Mid-season, both step buttons show; rewind (PAGE_UP) plays the next episode.
        assertTrue(screen.activity.findViewById(R.id.iv_rewind).getVisibility() == View.VISIBLE
                && screen.activity.findViewById(R.id.iv_ff).getVisibility() == View.VISIBLE);
        screen.activity.findViewById(R.id.iv_rewind).performClick();
        // 00:20:00 is the 1,200,000 ms stream registered above.
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:20:00"));
        // The second season's first episode has a file of no stated quality. Each stop fetches the series again and
        // reloads its seasons: the second stop's reload is let end before the next choice.
        screen.back();
        // Two fetches of the series itself mean the back has triggered its reload.
        Host.await(() -> host.portal.requests().stream().filter(r -> r.getPath().endsWith("/movies/203")).count() == 2);
        // Lets pending work finish so the reload does not replace the list mid-click.
        Host.settle();
        seasons.expandGroup(1);
        // Flat positions with the first season open: 0 is season 1, 1 to 3 are its episodes, 4 is
        // season 2 and 5 is its first episode. No file dialog is answered for this episode.
        screen.act(() -> seasons.performItemClick(null, 5, 0));
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:10:00"));
    }

    @Test
    public void aFileChosenInTheQualityDialogGoesOnWhereItStopped()
    {
        // 100,000 ms shows as 00:01:40.
        StreamCatalog.put("http://stream.example/vod/2022.mp4", 100_000, 1280, 720, new String[]{"en"}, new String[0]);
        MoviesScreen screen = new MoviesScreen();
        screen.select("Laugh Lines");
        screen.play(1);
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:01:40"));
        // Runs the main looper through 60 seconds of simulated time while playing.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        screen.back();
        Video movie = screen.activity.getCurrentUser().getVideoListModel().getSelectedItem().getValue();
        // The watched time kept on the selected video must reach 59 after the stop.
        Host.await(() -> movie.getWatchedTime() >= 59);

        screen.play(1);
        // Replaying the same file resumes near where it stopped. position reads "00:01:00" as 0 *
        // 3600 + 1 * 60 + 0 = 60 seconds.
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:01:40") && screen.position() >= 59);
    }

    @Test
    public void favouriteIsSavedAndListedByTheFavouritesFilter()
    {
        MoviesScreen screen = new MoviesScreen();
        // Ticking the row's check box saves the favourite with a PUT for that movie.
        screen.row("Quiet River").findViewById(R.id.item_check_box).performClick();
        Host.await(() -> host.portal.requests().stream().anyMatch(r -> r.getMethod().equals("PUT")
                && r.getPath().endsWith("/movies/201")));

        screen.activity.findViewById(R.id.search_movies_favorites_checkbox).performClick();
        // The expected list also holds Laugh Lines, which this test never ticks.
        Host.await(() -> screen.titles().equals(Arrays.asList("Laugh Lines", "Quiet River")));
    }

    /** The page the movie info card was last given. */
    private static String infoCard(MoviesScreen screen)
    {
        // Reads the HTML last passed to the WebView through loadDataWithBaseURL.
        return Shadows.shadowOf((WebView) screen.activity.findViewById(R.id.movies_info_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Picks an entry as a user does: OK on the spinner, then the entry its list shows. */
    private static void pick(Spinner spinner, String name)
    {
        // The centre key opens the spinner's list, as the remote does.
        spinner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        for (int i = 0; i < spinner.getCount(); i++)
        {
            // Matches entries by their drop-down text; if several match, the last one is selected.
            if (((TextView) spinner.getAdapter().getDropDownView(i, null, spinner)).getText().toString().equals(name))
            {
                spinner.setSelection(i);
            }
        }
        // The selection may apply later, so the shown text is awaited.
        Host.await(() -> ((TextView) spinner.getSelectedView()).getText().toString().equals(name));
    }
}
