/*
 * Robolectric tests of the TV screen's programme guide: each test signs in through the Host rule's
 * portal, opens TvScreen, clicks the first channel and then polls the guide's adapter with
 * Host.await until the expected state appears. The adapter mixes DateTime day headers with
 * Programme rows, so the helpers work by position. current finds the row on air, earlier steps
 * back to the previous Programme, and background renders a row to read its colour.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;
import unnamed.Programme;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class EpgTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void guideOfTheChosenChannelHasDayHeadersAndHighlightsTheCurrentProgramme()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();

        TvScreen.click(tv.channels, 0);

        ListAdapter guide = tv.guide.getAdapter();
        // The on-air row is expected to carry the focus colour of the signed-in user's theme.
        int focus = UserManager.getInstance().getCurrentUser().getTheme().getFocusItemBackground();
        // Requiring a position above 0 means the on-air row is not the adapter's first item, so
        // earlier has rows above it to step back into.
        Host.await(() -> current(guide) > 0 && background(tv, current(guide)) == focus);
        assertNotEquals(focus, background(tv, earlier(guide, current(guide))));
        DateTime day = null;
        // Each header must differ from the one before it. Each programme must belong to the last
        // header's day and to channel block 101, so the guide must open with a header.
        for (int i = 0; i < guide.getCount(); i++)
        {
            Object item = guide.getItem(i);
            if (item instanceof DateTime)
            {
                assertNotEquals(day, item);
                day = (DateTime) item;
            }
            else
            {
                // Integer division keeps the block: an id of 10105 gives 10105 / 100 = 101, while
                // 10205 gives 102 and fails.
                assertEquals(101, ((Programme) item).getId() / 100);
                // Truncating the start to midnight in its own zone must give the last header; a
                // programme before any header compares with null and fails.
                assertEquals(day, ((Programme) item).getStart().withMillisOfDay(0));
            }
        }
    }

    @Test
    public void archivedProgrammePlaysItsArchiveStream()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        TvScreen.click(tv.channels, 0);
        ListAdapter guide = tv.guide.getAdapter();
        Host.await(() -> current(guide) > 0);
        // The programme just before the one on air; it must be archived for the click to play its
        // archive.
        int past = earlier(guide, current(guide));
        Programme programme = (Programme) guide.getItem(past);
        assertTrue(programme.isInArchive());

        TvScreen.click(tv.guide, past);

        // The archive stream is fetched from the programme's own link path on the portal, for
        // example "/epg/10104/link" for id 10104.
        String link = "/epg/" + programme.getId() + "/link";
        Host.await(() -> host.portal.requests().stream().anyMatch(r -> r.getPath().endsWith(link))
                && tv.playerState() == TvScreen.PLAYING);
        assertEquals(programme, TvScreen.session().getSource());

        // The player's previous button steps to the programme before the one playing, skipping any
        // day header between them.
        tv.stepButton(R.drawable.ic_actions_player_prev).performClick();
        Host.await(() -> guide.getItem(earlier(guide, past)).equals(TvScreen.session().getSource()));
    }

    @Test
    public void closedScreenLeavesNoGuideRowAnimating()
    {
        Host.login("demo", "demo123");
        // Baseline count taken before the screen opens, so threads from earlier work do not affect
        // the comparison.
        long before = animationThreads();
        TvScreen tv = TvScreen.open();
        TvScreen.click(tv.channels, 0);
        // Guide rows showing means their animation threads have started, which raises the count
        // above the baseline.
        Host.await(() -> tv.guide.getChildCount() > 0 && animationThreads() > before);

        // The system removes the window of a closed screen, as it does when a rotation recreates it.
        tv.activity.getWindowManager().removeViewImmediate(tv.activity.getWindow().getDecorView());
        // Every thread the rows started must end once the window is gone, bringing the count back
        // to the baseline.
        Host.await(() -> animationThreads() == before);
    }

    /** The equalizers' animation threads that are alive. */
    private static long animationThreads()
    {
        // Threads are matched only by their exact name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AnimationThread")).count();
    }

    /** Position of the programme on air in the guide, or -1. */
    private static int current(ListAdapter guide)
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < guide.getCount(); i++)
        {
            if (guide.getItem(i) instanceof Programme)
            {
                long start = ((Programme) guide.getItem(i)).getStart().getMillis();
                // A programme counts as on air for one hour (3,600,000 ms) from its start,
                // whatever its real length. The first match wins: with now at 10:30, a 10:00 start
                // matches and an 11:00 start does not.
                if (start <= now && now < start + 3600000)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Position of the programme before the one at the given position. */
    private static int earlier(ListAdapter guide, int position)
    {
        // Steps back at least once and skips headers. The caller must pass a position that has a
        // Programme somewhere above it.
        do
        {
            position--;
        }
        while (!(guide.getItem(position) instanceof Programme));
        return position;
    }

    private static int background(TvScreen tv, int position)
    {
        // A fresh row is built with no recycled view, so its background reflects the adapter's
        // current state. The cast requires that background to be a ColorDrawable.
        View row = tv.guide.getAdapter().getView(position, null, tv.guide);
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
