/*
 * Checks that MainActivity, opened after a sign-in, paints its window background in the component
 * background colour of the theme the portal selects.
 */
package com.mimetec.stalkertv;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void screenTakesThePortalThemesBackgroundColour()
    {
        Host.login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The portal selects its "dark" theme, whose component background is 20, 24, 32.
        Host.await(() -> {
            // Only a ColorDrawable carries the theme colour. Any other background, or one not yet
            // set, counts as not reached, and the wait goes on.
            Drawable background = main.getWindow().getDecorView().getBackground();
            return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.rgb(20, 24, 32);
        });
    }
}
