/*
 * Robolectric tests of the first-run flow. One test walks the terms dialog, then the confirm,
 * intro and onboarding fragments in MainActivity's content frame, each reached by its button,
 * until sign-in starts. Another checks that the splash screen asks for landscape and finishes once
 * the configuration is landscape.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import unnamed.ConfirmFragment;
import unnamed.IntroFragment;
import unnamed.OnboardingFragment;
import unnamed.SettingsPreferences;

@RunWith(RobolectricTestRunner.class)
public class GuideTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void firstRunGuideLeadsFromConfirmThroughIntroAndOnboardingToSignIn()
    {
        // setup() runs the activity through create, start, resume and visible, so the terms dialog
        // is already showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The terms of use show first; ticking "do not show again" keeps them from later launches.
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.show_dialog)).setChecked(true);
        terms.findViewById(R.id.custom_dialog_positive).performClick();
        // Both must hold: the dialog closed and the stored preference no longer asks to show it.
        assertFalse(terms.isShowing() || SettingsPreferences.isShowAbout(main));

        // The confirm fragment is shown at once; each later fragment is awaited because the switch
        // can happen after the click returns.
        assertEquals(ConfirmFragment.class, shown(main).getClass());
        main.findViewById(R.id.btn_start).performClick();
        Host.await(() -> shown(main) instanceof IntroFragment);
        main.findViewById(R.id.actionButton).performClick();
        Host.await(() -> shown(main) instanceof OnboardingFragment);
        main.findViewById(R.id.btn_start).performClick();

        // Reads the queued start intent that the onboarding button produced, rather than launching
        // it.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * MainActivity starts SplashActivity only when R.bool.portrait_only is set, and no resource
     * variant sets it; so the splash is started here with the intent MainActivity builds.
     */
    @Test
    @Config(qualifiers = "port")
    public void splashAsksForLandscapeAndLeavesOnceThere()
    {
        // Started under the "port" qualifier, as the class comment explains.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, splash.get().getRequestedOrientation());

        // "+land" adds to the current qualifiers. The recreated activity, now in landscape, must
        // finish itself.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(splash.recreate().get().isFinishing());
    }

    /**
     * Returns whatever fragment occupies the content frame, or null when none does.
     */
    private static Fragment shown(MainActivity main)
    {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }
}
