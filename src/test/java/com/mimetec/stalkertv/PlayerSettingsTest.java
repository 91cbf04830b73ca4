/*
 * Drives the real settings screens from the main menu to the player settings page, picks the third
 * engine and drags the buffer slider to its end. It then reads both values back through the same
 * calls the player uses, SettingsPreferences and AppHelper.createPlayer. This checks that what the
 * screen stores is what playback code receives.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.Host;
import unnamed.AppHelper;
import unnamed.ExoMediaPlayer;
import unnamed.SettingsFragment;
import unnamed.SettingsPreferences;

@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void engineAndBufferChosenInSettingsAreWhatThePlayerReads()
    {
        Host.login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu's buttons are added after setup, and the test clicks the last one, so it needs
        // more than one child to be present.
        Host.await(() -> main.findViewById(R.id.fragment_menu_layout) != null
                && main.<ViewGroup>findViewById(R.id.fragment_menu_layout).getChildCount() > 1);
        ViewGroup menu = main.findViewById(R.id.fragment_menu_layout);
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // Settings, the last launcher button
        // The player settings row exists only once SettingsFragment fills the content holder.
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.default_content_holder) instanceof SettingsFragment);
        main.findViewById(R.id.settings_player_settings).performClick();
        Host.await(() -> main.findViewById(R.id.mode_spinner) != null);

        ((Spinner) main.findViewById(R.id.mode_spinner)).setSelection(2);
        // The buffer slider is dragged to its right end.
        View slider = main.findViewById(R.id.size_slider);
        // The x coordinate equals the slider's width, its far right edge. A down followed by an up
        // at the same point forms a complete touch.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 1, 0));
        // Running the main looper's pending work lets the choices reach the preferences before
        // they are read.
        ShadowLooper.idleMainLooper();

        // Spinner index 2 is the engine that PlayerTest also selects with watch(2) and that builds
        // an ExoMediaPlayer.
        assertTrue(AppHelper.createPlayer(main, SettingsPreferences.getPlayerType(main)) instanceof ExoMediaPlayer);
        // A slider at its right end stores a buffer size of 20000.
        assertEquals(20000, SettingsPreferences.getBufferSize(main));
    }
}
