/*
 * Robolectric tests of the dialogs and notifications the activities show. They cover a lost
 * network, an OTHER_PROBLEMS broadcast, portal messages fetched by the keep-alive, and a message
 * broadcast while no user is signed in. Each test triggers its condition through the Host portal,
 * a broadcast or the connectivity shadow, then polls with Host.await. The text helper reads a view
 * only from a showing dialog, and messageNotification finds the notification by its channel id.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mimetec.stalkertv.users.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import unnamed.ApiClient;
import unnamed.SettingsPreferences;
import unnamed.StringResources;

/** The dialogs BaseActivity's receiver shows and a server message the keep-alive fetches. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
    @Rule
    public final Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void failedRequestWithoutNetworkShowsTheConnectionDialog() throws Exception
    {
        // The activity is set up first, so it is running when the failure is reported.
        Robolectric.buildActivity(MainActivity.class).setup();
        User user = Host.login("demo", "demo123");
        // With no active network and the portal stopped, the modules request fails, and the call
        // must return status code 1000.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.portal.stop();

        // The client tries three times, 10 s apart, before it reports the failure.
        assertEquals(1000, ApiClient.getInstance(app).getModules(user).getStatusCode());

        Host.await(() -> app.getString(R.string.connection_dialog_title).equals(text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_title)));
    }

    @Test
    public void otherProblemsBroadcastShowsTheGuardDialog()
    {
        SettingsPreferences.setShowAbout(app, false);
        Robolectric.buildActivity(MainActivity.class).setup();

        app.sendBroadcast(new Intent("BaseActivity.OTHER_PROBLEMS"));

        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The alert's message must be the string resource referred to by StringIds.title.
        assertEquals(app.getString(StringResources.StringIds.title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closed with the back key, it shows again on the next report.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        // After the alert is dismissed with back, a second broadcast must show it again.
        app.sendBroadcast(new Intent("BaseActivity.OTHER_PROBLEMS"));
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void messageQueuedOnThePortalIsNotifiedAndShown()
    {
        Host.login("demo", "demo123");
        String message = "Maintenance tonight at 02:00";
        for (String queued : new String[] {message, "Back online"})
        {
            // Two messages are queued in the portal's messages array before the activity starts,
            // and the first one is expected first.
            host.portal.data().getAsJsonArray("messages").add(new JsonParser().parse("{\"type\": \"send_msg\", \"msg\": \"" + queued + "\"}"));
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // The notification must carry the message title, and the dialog must show the first
        // message. Pressing OK must also remove the notification.
        Host.await(() -> messageNotification() != null);
        assertEquals(app.getString(R.string.message), messageNotification().extras.getString(Notification.EXTRA_TITLE));
        Host.await(() -> message.equals(text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_message)));
        assertEquals(app.getString(R.string.message), text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertNull(messageNotification());

        // The keep-alive starts again on resume and takes the next message.
        controller.pause().resume();
        Host.await(() -> "Back online".equals(text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_message)));
    }

    @Test
    public void messageArrivingWhenNoUserIsSignedInIsShownAndConfirmedWithTheRemote()
    {
        Robolectric.buildActivity(MainActivity.class).setup();

        // With no user signed in, the message extra of the broadcast is shown directly in the
        // dialog.
        app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("message", "Back online"));

        Host.await(() -> "Back online".equals(text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_message)));
        // The remote's arrow reaches the OK button and its centre key presses it.
        View text = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        // DPAD_DOWN sent from the message text moves focus to OK, and DPAD_CENTER presses it,
        // which must close the dialog.
        Host.press(text, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(text, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Notification messageNotification()
    {
        // Returns the first posted notification on the message channel, or null, so that await
        // keeps polling until one is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "ministra_notify_message_channel".equals(n.getChannelId())).findFirst().orElse(null);
    }

    private static String text(Dialog dialog, int id)
    {
        // Returns null when there is no dialog, the dialog is hidden or the view is missing.
        // Awaits comparing with equals then keep polling instead of throwing.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
