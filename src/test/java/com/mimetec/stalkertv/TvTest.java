package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        TvScreen tv = TvScreen.open();
        Host.await(() -> names(tv.channels).size() == 6);

        EditText search = tv.activity.findViewById(R.id.search);
        search.setText("sport");
        Host.await(() -> names(tv.channels).equals(List.of("Sport One", "Sport Two")));
        search.setText("");

        CheckBox favourites = tv.activity.findViewById(R.id.checkbox_only_favourite);
        favourites.performClick();
        Host.await(() -> names(tv.channels).equals(List.of("World Report")));
        favourites.performClick();

        Spinner genres = tv.activity.findViewById(R.id.spinner_profile_genre);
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

        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 133));

        Host.await(() -> host.portal.requests().stream().anyMatch(r -> "PUT".equals(r.getMethod())
                && r.getPath().endsWith("/tv-channels/104")));
        tv.activity.finish();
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
        Host.await(() -> tv.title().equals("1  First News"));

        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        Host.await(() -> tv.title().equals("2  World Report"));
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        Host.await(() -> tv.title().equals("1  First News"));
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        Host.await(() -> tv.title().equals("6  Morning Show"));
    }

    static List<String> names(ListView list)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            names.add(((TvChannel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
