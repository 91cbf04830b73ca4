/*
 * Covers the radio screen and RadioService, which owns the station player and its foreground
 * notification. openRadio creates the service by hand and registers its binder, so the activity's
 * bindService reaches this instance before the station list of three loads. Tests then act through
 * list rows, notification actions delivered as start commands, the service's audio focus listener
 * and connectivity broadcasts. Checks read service and player state and the requests the portal
 * recorded, including pings and the favourite PUT. The service is destroyed after each test.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.users.User;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import stubs.Host;
import unnamed.ApiClient;
import unnamed.Channel;
import unnamed.IjkMediaPlayerWrapper;

/** Radio and its favourites: the station list, RadioService and its notification. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest
{
    @Rule
    public final Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by openRadio or by the binding test. stopService destroys whichever was created.
     */
    private ServiceController<RadioService> service;
    private ActivityController<RadioActivity> radio;
    private ListView list;

    /** Signs in and opens the radio screen as the launcher does; the system creates the service it starts and binds. */
    private void openRadio()
    {
        Host.login("demo", "demo123");
        // The service is created before the activity, so its binder exists when the activity
        // binds.
        service = Robolectric.buildService(RadioService.class).create();
        // Binding to RadioService's component hands back this service's own binder, so the
        // activity and the test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.get().onBind(new Intent(app, RadioService.class)));
        // The screen opens with the same intent the launcher builds for the radio entry.
        radio = Robolectric.buildActivity(RadioActivity.class, LauncherTest.open(R.string.radio)).setup();
        list = radio.get().findViewById(R.id.list_view);
        // The station list fills after setup, and all three stations must be shown before rows are
        // looked up.
        Host.await(() -> list.getChildCount() == 3);
    }

    /** The test's end stops the service as the end of its process would: its ping timer no longer reaches later tests' portals. */
    @After
    public void stopService()
    {
        service.destroy();
    }

    private View row(String name)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // Rows are matched by the subtitle text, which holds the station name.
            if (name.equals(((TextView) row.findViewById(R.id.item_subtitle)).getText().toString()))
            {
                return row;
            }
        }
        // Throwing names the missing station, instead of leaving a null row for a later click.
        throw new AssertionError("no row " + name);
    }

    private Notification notification()
    {
        // This is the notification most recently passed to startForeground.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private void tap(int action)
    {
        // The action's PendingIntent is delivered as a start command with startId 2, as if the
        // notification button were pressed. Index 0 steps back, 1 pauses and 2 steps forward in
        // these tests.
        service.withIntent(shadowOf(notification().actions[action].actionIntent).getSavedIntent()).startCommand(0, 2);
    }

    @Test
    public void aStationPlaysInTheServiceAndTheNotificationSwitchesAndPausesIt()
    {
        openRadio();
        row("Jazz Radio").performClick();
        Host.await(() -> service.get().player.isPlaying());
        assertEquals("Jazz Radio", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification().actions.length);
        assertTrue(service.get().player instanceof IjkMediaPlayerWrapper);
        // Tapping the notification body opens RadioActivity.
        assertEquals(RadioActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // Stepping forward from Jazz Radio lands on Classic FM.
        tap(2);
        Host.await(() -> "Classic FM".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        Host.await(() -> service.get().player.isPlaying());

        tap(1);
        // Both the service's own flag and its player must show the pause.
        assertFalse(service.get().isPlaying());
        assertFalse(service.get().player.isPlaying());
    }

    @Test
    public void theRowButtonPausesAndPreviousFromTheFirstStationWrapsWithoutPlaying()
    {
        openRadio();
        row("Jazz Radio").performClick();
        Host.await(() -> service.get().player.isPlaying());
        // The row's action button pauses the playing station.
        row("Jazz Radio").findViewById(R.id.action_ibt).performClick();
        assertFalse(service.get().player.isPlaying());

        tap(0);
        // The title is read from the notification posted under id 155260, the latest one the
        // manager holds for it.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(155260);
        // Stepping back from Jazz Radio, the first station, wraps to Talk Radio and does not start
        // it.
        assertEquals("Talk Radio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(service.get().player.isPlaying());
    }

    @Test
    public void aShortFocusLossPausesTheStationUntilFocusReturnsAndANetworkEventKeepsTheUsersPause()
    {
        openRadio();
        row("Jazz Radio").performClick();
        Host.await(() -> service.get().player.isPlaying());
        // This is the listener the service registered with its most recent focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Host.await(() -> !service.get().player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.await(() -> service.get().player.isPlaying());

        // A network event while the network is up marks nothing to resume after the user's pause.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        row("Jazz Radio").findViewById(R.id.action_ibt).performClick();
        // The second network event comes after the user's pause and must not restart the station.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertFalse(service.get().isPlaying());
    }

    private long pings()
    {
        // Only requests whose path ends in /ping count, across everything the portal received
        // during the test.
        return host.portal.requests().stream().filter(r -> r.getPath().endsWith("/ping")).count();
    }

    @Test
    public void leavingTheScreenWhileAStationPlaysHandsTheSessionPingToTheService()
    {
        openRadio();
        row("Jazz Radio").performClick();
        // The launcher pinged twice (its splash and its own timer), the radio screen once.
        Host.await(() -> service.get().player.isPlaying() && pings() == 3);
        // Pausing the screen while the station plays makes the service send the next ping, the
        // fourth.
        radio.pause();
        Host.await(() -> pings() == 4);
    }

    @Test
    public void theFavouriteCheckboxIsSentToThePortalAndSticks()
    {
        openRadio();
        row("Jazz Radio").findViewById(R.id.item_check_box).performClick();
        // The PUT is sent asynchronously, so its arrival is awaited before it is inspected.
        Host.await(() -> host.portal.requests().stream().anyMatch(r -> "PUT".equals(r.getMethod())));
        RecordedRequest put = host.portal.requests().stream().filter(r -> "PUT".equals(r.getMethod())).findFirst().get();
        // 301 is Jazz Radio's channel id, the same id checked after signing in again below.
        assertTrue(put.getPath().endsWith("/radio-channels/301"));
        // The options' "only favourites" box now keeps the marked station beside the portal's own favourite.
        list.getRootView().findViewById(R.id.checkbox).performClick();
        // The filtered list keeps two stations, both named below.
        Host.await(() -> list.getChildCount() == 2);
        row("Jazz Radio");
        row("Classic FM");

        // Signing in again and fetching the channels asks the portal afresh, so the flag shows the
        // portal kept the change.
        User user = Host.login("demo", "demo123");
        Channel jazz = ApiClient.getInstance(app).getRadioChannels(user).stream().filter(c -> c.getChannelId() == 301).findFirst().get();
        assertTrue(jazz.isFavorite());
    }

    @Test
    public void leavingTheScreenBeforeTheServiceAnswersReleasesTheBinding()
    {
        Host.login("demo", "demo123");
        service = Robolectric.buildService(RadioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.get().onBind(new Intent(app, RadioService.class)));
        // The screen is created, started, stopped and destroyed without idling, so the service's
        // answer never arrives before it leaves.
        Robolectric.buildActivity(RadioActivity.class, LauncherTest.open(R.string.radio)).create().start().stop().destroy();
        // Leaving the screen must leave no service connection bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Android drops the answer to a released connection; the host would still deliver it.
        Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
    }
}
