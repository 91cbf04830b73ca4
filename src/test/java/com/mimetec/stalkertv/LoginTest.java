/*
 * Robolectric tests of sign-in. One fills the form and drives it with remote keys until
 * AuthActivity restarts MainActivity, whose launcher pager then appears. The other checks that
 * sign-in still succeeds when the portal's data has no modules entry.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.mimetec.stalkertv.users.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stubs.Host;
import unnamed.LauncherPagerFragment;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void loginWithPasswordReachesTheLauncher() throws Exception
    {
        // A fresh AuthActivity created, started and resumed.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.loginInput)).setText("demo");
        ((EditText) auth.findViewById(R.id.passwordInput)).setText("demo123");
        // With the remote: the arrows go down the form, each field first taking one to put its
        // cursor at the end, and the centre key presses the button.
        View login = auth.findViewById(R.id.loginInput);
        login.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER})
        {
            // Every key is sent through the login field's view in the order listed: four downs,
            // then centre.
            Host.press(login, key);
        }

        // The restart is awaited because sign-in completes after the key presses return.
        Host.await(() -> Shadows.shadowOf(auth).peekNextStartedActivity() != null);
        Intent restart = Shadows.shadowOf(auth).getNextStartedActivity();
        User user = UserManager.getInstance().getCurrentUser();
        assertTrue(user.isLoggedIn());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is replayed as a new MainActivity so the launcher it builds can be
        // checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Host.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LauncherPagerFragment));
    }

    @Test
    public void loginCompletesWhenThePortalListsNoModules()
    {
        // The key is removed outright, not emptied, and sign-in must still complete.
        host.portal.data().remove("modules");
        assertTrue(Host.login("demo", "demo123").isLoggedIn());
    }
}
