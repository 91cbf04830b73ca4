/*
 * Drives TvActivity through TvScreen against the Host rule's portal. The channel list holds every
 * page and narrows by search, by favourites and by genre. A clicked channel plays its live link,
 * and the favourite key sends a PUT that the portal keeps. Channel keys and the player's step
 * buttons wrap around the list. The cascade menu's central container keeps its x across relayouts.
 * Each test signs in first; opening the screen waits until the channel list has rows.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.CascadeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.Host;
import unnamed.TvChannel;

@RunWith(RobolectricTestRunner.class)
public class TvTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void channelListHoldsEveryPageAndFollowsTheFilters()
    {
        Host.login("demo", "demo123");
        // Only the epg?next=1 answers are held back, by 1.5 s, so the now-playing lines arrive
        // after the channels.
        host.portal.nextDelay = 1500;
        TvScreen tv = TvScreen.open();
        // The list must hold all six channels, not just the portal's first page.
        Host.await(() -> names(tv.channels).size() == 6);
        // nowPlayingShown is true for a list with no rows, so at least one drawn row is required
        // as well.
        Host.await(() -> tv.channels.getChildCount() > 0 && nowPlayingShown(tv.channels));

        tv.activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        tv.activity.findViewById(R.id.cascade_left_menu_title_vertical).performClick();
        View clear = tv.activity.findViewById(R.id.clear_search);
        View options = tv.activity.findViewById(R.id.spinner_profile_options);
        CheckBox favourites = tv.activity.findViewById(R.id.checkbox_only_favourite);
        Spinner genres = tv.activity.findViewById(R.id.spinner_profile_genre);
        // Waits until the filter panel's controls are shown and have been laid out with a height.
        Host.await(() -> clear.isShown() && favourites.isShown()
                && favourites.getHeight() > 0 && genres.getHeight() > 0 && options.getHeight() > 0);

        EditText search = tv.activity.findViewById(R.id.search);
        search.setText("sport");
        // The search ignores case: "sport" keeps Sport One and Sport Two.
        Host.await(() -> names(tv.channels).equals(List.of("Sport One", "Sport Two")));
        // A tap on the text left of the clear icon keeps it; a tap on the icon clears it.
        int icon = search.getWidth() - search.getPaddingRight() - search.getCompoundDrawables()[2].getBounds().width();
        touch(tv, search, icon - 4);
        assertEquals("sport", search.getText().toString());
        touch(tv, search, icon + 4);
        assertEquals("", search.getText().toString());

        favourites.performClick();
        // With the favourites filter on, World Report is the only channel left; the second click
        // turns the filter off before the genre step.
        Host.await(() -> names(tv.channels).equals(List.of("World Report")));
        favourites.performClick();

        // The genre spinner fills after the screen opens, so its four entries are waited for;
        // position 2 keeps the two Sport channels.
        Host.await(() -> genres.getAdapter() != null && genres.getAdapter().getCount() == 4);
        genres.setSelection(2);
        Host.await(() -> names(tv.channels).equals(List.of("Sport One", "Sport Two")));
    }

    @Test
    public void clickedChannelPlaysItsStream()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();

        TvScreen.click(tv.channels, 2);

        Host.await(() -> tv.playerState() == TvScreen.PLAYING);
        TvChannel channel = (TvChannel) TvScreen.session().getSource();
        assertEquals(103, channel.getId());
        String[] url = new String[1];
        // The stream URL comes through an observable, so it is caught in an array and waited for.
        TvScreen.session().observeStreamUrl().subscribe(u -> url[0] = u);
        Host.await(() -> url[0] != null);
        assertEquals("http://stream.example/live/103.m3u8", url[0]);
    }

    @Test
    public void favouriteKeyMarksTheChannelOnThePortal()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        tv.channels.setSelection(3);

        // Key code 133 is dispatched with the fourth row, channel 104, selected. The portal
        // records the PUT on /tv-channels/104 and writes the favourite flag into every later
        // channel list.
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 133));

        Host.await(() -> host.portal.requests().stream().anyMatch(r -> "PUT".equals(r.getMethod())
                && r.getPath().endsWith("/tv-channels/104")));
        tv.activity.finish();
        // A new sign-in and a new screen read the list from the portal again, so the flag on row 3
        // must come from what the portal kept.
        Host.login("demo", "demo123");
        TvScreen again = TvScreen.open();
        Host.await(() -> ((TvChannel) again.channels.getAdapter().getItem(3)).observeFavorite().getValue());
    }

    @Test
    public void channelKeysZapAroundTheList()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        TvScreen.click(tv.channels, 0);
        // The title is the channel number, two spaces and the name.
        Host.await(() -> tv.title().equals("1  First News"));

        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        Host.await(() -> tv.title().equals("2  World Report"));
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        Host.await(() -> tv.title().equals("1  First News"));
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        // Down from the first channel wraps to the last, the sixth.
        Host.await(() -> tv.title().equals("6  Morning Show"));

        // The step buttons are found by their icon, and next must lie to the right of previous.
        View next = tv.stepButton(R.drawable.ic_actions_player_next);
        View previous = tv.stepButton(R.drawable.ic_actions_player_prev);
        assertTrue(next.getX() > previous.getX());
        next.performClick();
        // Next from the last channel wraps to the first, and previous from the first goes back to
        // the last.
        Host.await(() -> tv.title().equals("1  First News"));
        previous.performClick();
        Host.await(() -> tv.title().equals("6  Morning Show"));
    }

    @Test
    public void menuCentreKeepsItsPlaceWhenLaidOutAgainWithTheLeftMenuOff()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        CascadeView menu = tv.activity.findViewById(R.id.tv_menu);
        View centre = tv.activity.findViewById(R.id.cascade_central_container);
        // The central container's x must equal the menu's left padding less its shadow size,
        // whichever menus are enabled.
        float x = menu.getPaddingLeft() - menu.getCentralContainerShadowSize();
        for (int enabled : new int[]{CascadeView.MENU_RIGHT, CascadeView.MENU_NONE})
        {
            menu.setMenuEnabled(enabled);
            // The second of idling lets the menu change settle; then a new layout pass is
            // requested and run before x is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            menu.requestLayout();
            ShadowLooper.idleMainLooper();
            assertEquals(x, centre.getX(), 0);
        }
    }

    /** Touches the view at x from its left edge, as a finger does the screen. */
    private static void touch(TvScreen tv, View view, float x)
    {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A down and an up at the same point, halfway down the view, make one tap; both event
        // times are left at 0.
        tv.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        tv.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + x, at[1] + view.getHeight() / 2f, 0));
    }

    /** Whether every row drawn shows the programme on air under the channel. */
    private static boolean nowPlayingShown(ListView list)
    {
        // Every drawn row needs a visible, non-empty programme line; a list with no rows passes.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView line = list.getChildAt(i).findViewById(R.id.channelEpg);
            if (!line.isShown() || line.getText().length() == 0)
            {
                return false;
            }
        }
        return true;
    }

    static List<String> names(ListView list)
    {
        List<String> names = new ArrayList<>();
        // Names come from the adapter, so rows that are not drawn count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            names.add(((TvChannel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
