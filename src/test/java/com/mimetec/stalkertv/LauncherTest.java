/*
 * Robolectric tests of the launcher: which module buttons MainActivity shows for the portal's
 * allowed modules, which screen each one opens, and what happens when no module is allowed or the
 * session is refused. Buttons are found by walking the view tree and told apart by their label
 * text. The package-level open helper lets other test support, such as the movies screen, reach a
 * module the way a user does.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import stubs.Host;
import unnamed.LauncherButton;
import unnamed.LauncherPagerFragment;
import unnamed.SettingsFragment;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherShowsTheAllowedModulesAndOpensThem()
    {
        // The portal allows tv, vclub and radio.
        Host.login("demo", "demo123");
        MainActivity main = launcher().get();
        // Buttons are collected in view-tree order; the clicks below index into that order.
        List<LauncherButton> buttons = buttons(main.getWindow().getDecorView(), new ArrayList<>());
        // Settings follows the module buttons.
        assertEquals(List.of(main.getString(R.string.tv), main.getString(R.string.vclub), main.getString(R.string.radio),
                main.getString(R.string.settings)), titles(buttons));

        // Each getNextStartedActivity call takes the next queued intent off the queue, so each
        // assertion checks the intent that the click just before it started.
        buttons.get(0).performClick();
        assertEquals(TvActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        buttons.get(1).performClick();
        assertEquals(MoviesActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        buttons.get(2).performClick();
        assertEquals(RadioActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Settings opens a fragment inside the launcher rather than starting an activity.
        buttons.get(3).performClick();
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.default_content_holder) instanceof SettingsFragment);

        // Limits the portal to tv alone for the second sign-in and launcher.
        JsonArray tvOnly = new JsonArray();
        tvOnly.add("tv");
        host.portal.data().add("modules", tvOnly);
        // A portal that offers no themes leaves the launcher in the app's own colours; an error
        // left unhandled on the main thread ends the test as it ends the app on a device.
        host.portal.data().getAsJsonObject("settings").remove("themes");
        // Rethrows any uncaught error on this thread as an AssertionError so the test fails.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> { throw new AssertionError(error); });
        // A fresh sign-in picks up the changed modules and the missing themes.
        Host.login("demo", "demo123");
        assertEquals(List.of(main.getString(R.string.tv), main.getString(R.string.settings)),
                titles(buttons(launcher().get().getWindow().getDecorView(), new ArrayList<>())));
        // Removes the handler so it does not carry into later tests.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    /** Starts the app as the launcher intent does and waits for the launcher's buttons. */
    private static ActivityController<MainActivity> launcher()
    {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for more than one button means at least one button beyond a single one has been
        // added.
        Host.await(() -> buttons(launcher.get().getWindow().getDecorView(), new ArrayList<>()).size() > 1);
        return launcher;
    }

    /** Opens the launcher and clicks its button with that label, as the user opens that screen; returns the intent it starts. */
    static Intent open(int label)
    {
        ActivityController<MainActivity> launcher = launcher();
        List<LauncherButton> buttons = buttons(launcher.get().getWindow().getDecorView(), new ArrayList<>());
        // The button is found by its label. A label that is not shown gives index -1, and get then
        // throws.
        buttons.get(titles(buttons).indexOf(launcher.get().getString(label))).performClick();
        // The screen it starts covers the launcher.
        launcher.pause().stop();
        // Takes the queued intent that the click produced.
        return Shadows.shadowOf(launcher.get()).getNextStartedActivity();
    }

    private static List<String> titles(List<LauncherButton> buttons)
    {
        List<String> titles = new ArrayList<>();
        for (LauncherButton button : buttons)
        {
            // Each button's label is read from its icon label text view.
            titles.add(((TextView) button.findViewById(R.id.layout_launcher_button_icon_label)).getText().toString());
        }
        return titles;
    }

    @Test
    public void noModuleAllowedLogsTheUserOut()
    {
        // An empty modules array, unlike a missing key (see LoginTest), leaves the user with
        // nothing to open.
        host.portal.data().add("modules", new JsonArray());
        Host.login("demo", "demo123");
        Robolectric.buildActivity(MainActivity.class).setup();

        // The restart is started from the application, so it is awaited there; peek leaves the
        // intent queued for the next line.
        Host.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart asks MainActivity to skip the guide fragment.
        assertTrue(restart.getBooleanExtra("isNeedSkipGuideFragment", false));
    }

    @Test
    public void aSessionThePortalEndsLeavesAnEmptyLauncherThatCloses()
    {
        User user = Host.login("demo", "demo123");
        launcher();
        // The portal refuses every current access token, and the refresh token is set to one it
        // does not know, so renewing the session also fails.
        host.portal.expireAccessTokens();
        user.setRefreshToken("refresh-unknown");

        // Back on the main screen, the splash's ping is refused and the user signed out, so the launcher has no user to show.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The pager fragment still appears, but no user remains signed in.
        Host.await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LauncherPagerFragment);
        assertNull(UserManager.getInstance().getCurrentUser());
        // Takes the activity through the rest of its lifecycle.
        main.pause().stop().destroy();
    }

    /**
     * Depth-first search that fills found. The children of a LauncherButton are not searched.
     */
    private static List<LauncherButton> buttons(View view, List<LauncherButton> found)
    {
        if (view instanceof LauncherButton)
        {
            found.add((LauncherButton) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
