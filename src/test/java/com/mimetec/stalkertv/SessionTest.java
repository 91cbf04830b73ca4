/*
 * Checks what the app's ApiClient does when the portal stops accepting the user's access token.
 * With the refresh token from the sign-in still valid, the call still succeeds under a new token
 * and the user stays signed in. With an unknown refresh token, the call fails, the current user is
 * cleared and MainActivity is started with the not-signed-in toast.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mimetec.stalkertv.users.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.Host;
import unnamed.ApiClient;
import unnamed.UserManager;

/** Session upkeep: an expired token is refreshed, a refused refresh signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
    /**
     * Before each test the rule drops the app's singletons and starts a new portal, and after it
     * the rule stops that portal, so tokens granted here do not reach another test.
     */
    @Rule
    public final Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated()
    {
        User user = Host.login("demo", "demo123");
        String expired = user.getAccessToken();
        // The portal forgets every access token it has granted, so the next user request gets 401,
        // while the refresh token from the sign-in stays valid.
        host.portal.expireAccessTokens();

        assertFalse(ApiClient.getInstance(app).getModules(user).isError());
        // The portal numbers each grant from one counter, so a refresh hands out an access token
        // with a new number.
        assertNotEquals(expired, user.getAccessToken());
        assertTrue(user.isLoggedIn());
    }

    @Test
    public void refusedRefreshSignsTheUserOut()
    {
        User user = Host.login("demo", "demo123");
        host.portal.expireAccessTokens();
        // The portal holds no such refresh token, so the refresh after the 401 is answered with
        // 400.
        user.setRefreshToken("refresh-unknown");

        assertTrue(ApiClient.getInstance(app).getModules(user).isError());

        assertNull(UserManager.getInstance().getCurrentUser());
        // The sign-out starts an activity; it is built from that intent so that the toast it shows
        // can be read.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(app.getString(R.string.user_unlogged), ShadowToast.getTextOfLatestToast());
        // Host.await runs the main looper between checks, so work that the sign-out posted there
        // gets to run.
        Host.await(() -> !user.isLoggedIn());
    }
}
