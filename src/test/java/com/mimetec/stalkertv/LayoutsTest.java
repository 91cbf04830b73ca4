package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest
{
    @Rule
    public final Host host = new Host();

    /** Some views cast their context to BaseActivity and read the current user's theme. */
    @Test
    public void oneLayoutOfEachScreenFamilyInflatesInTheApp()
    {
        Host.login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // auth, launcher, tv channel list, movie seasons, radio, player, dialogs, settings
        int[] layouts = {R.layout.au_activity_auth, R.layout.fragment_launcher_pager, R.layout.fragment_list,
                R.layout.fragment_season_list, R.layout.activity_radio, R.layout.fragment_content,
                R.layout.dialog_content, R.layout.settings_player};
        for (int layout : layouts)
        {
            content.addView(main.getLayoutInflater().inflate(layout, content, false));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(layouts.length + 1, content.getChildCount());
    }
}
