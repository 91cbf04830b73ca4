/*
 * Covers programme reminders from the TV guide through AlarmManager, the local store and
 * NotificationReceiver to the notification that reopens the channel. remind sets a reminder on
 * World Report's last programme and waits for both the guide mark and the alarm. The tests then
 * fire the alarm, remove the reminder, re-arm a saved one after boot in a fresh process, or sign
 * out on a database created with the version-1 schema. Each check reads back the scheduled alarm,
 * the store entry keyed by the user's hash and the programme id, and the posted notifications.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;

import com.mimetec.stalkertv.receivers.BootReceiver;
import com.mimetec.stalkertv.receivers.NotificationReceiver;
import com.mimetec.stalkertv.users.User;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import unnamed.Reminder;
import unnamed.LocalDataStore;
import unnamed.Programme;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest
{
    @Rule
    public final Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reminderForAComingProgrammeNotifiesAndOpensItsChannel()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        // The programme's start time becomes the alarm time, and its id becomes the key of the
        // stored reminder.
        Programme coming = remind(tv);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(tv.activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(coming.getStart().getMillis(), alarm.getTriggerAtMs());
        // Stored reminders are keyed by the current user's hashCode and the programme id.
        assertNotNull(LocalDataStore.getInstance(app).getNotification(UserManager.getInstance().getCurrentUser().hashCode(), coming.getId()));

        // The alarm's intent is handed straight to the receiver instead of waiting for the alarm
        // to fire.
        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("World Report", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The content intent carries a stack of intents, and the last one is the screen that
        // opens.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(TvActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(102, open.getIntExtra("channelID", -1));

        // Moving to Sport One first shows the notification switches channels instead of finding
        // World Report already open.
        TvScreen.click(tv.channels, 2);
        Host.await(() -> tv.title().equals("3  Sport One"));
        TvScreen opened = TvScreen.open(open);
        ListAdapter guide = opened.guide.getAdapter();
        // Programme ids carry their channel in the hundreds and above. For example, 10405 / 100 =
        // 104 in the boot test, so /100 == 102 marks a World Report programme.
        Host.await(() -> opened.title().equals("2  World Report") && guide.getCount() > 0
                && ((Programme) guide.getItem(guide.getCount() - 1)).getId() / 100 == 102);
        for (int i = 0; i < guide.getCount(); i++)
        {
            // Every guide entry is either a DateTime row or one of channel 102's programmes.
            assertTrue(guide.getItem(i) instanceof DateTime || ((Programme) guide.getItem(i)).getId() / 100 == 102);
        }
    }

    @Test
    public void secondClickOnTheProgrammeRemovesItsReminder()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        Programme coming = remind(tv);

        // A second click on the same last programme offers removal, which the positive button
        // confirms.
        TvScreen.click(tv.guide, tv.guide.getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();

        Host.await(() -> shadowOf(tv.activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() == null);
        // Removal clears both the alarm and the stored entry.
        assertNull(LocalDataStore.getInstance(app).getNotification(UserManager.getInstance().getCurrentUser().hashCode(), coming.getId()));
    }

    @Test
    public void bootReArmsTheSavedRemindersSoTheyStillNotify() throws Exception
    {
        User user = Host.login("demo", "demo123");
        Reminder reminder = new Reminder();
        // 10405 encodes channel 104 by the same id/100 rule the guide test uses.
        reminder.setId(10405);
        reminder.setChannelId(104);
        reminder.setTitle("Sport Two");
        reminder.setDescription("Talk Show");
        reminder.setTime(new DateTime().plusHours(2));
        // The user's hashCode ties the reminder to this account, which is restored after the fresh
        // process.
        reminder.setUserHash(user.hashCode());
        LocalDataStore.getInstance(app).addNotification(reminder);
        // A fresh process forgets in-memory state, so only the saved reminder can bring the alarm
        // back.
        Host.freshProcess();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The restored account re-arms its reminders on its own thread too, cancelling them first.
        ShadowAlarmManager.ScheduledAlarm[] alarm = new ShadowAlarmManager.ScheduledAlarm[1];
        // A one-element array lets the lambda hand the found alarm back out of the wait.
        Host.await(() -> (alarm[0] = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm()) != null);
        assertEquals(reminder.getTime().getMillis(), alarm[0].getTriggerAtMs());
        new NotificationReceiver().onReceive(app, shadowOf(alarm[0].operation).getSavedIntent());
        // Firing the re-armed alarm posts exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void databaseOfTheFirstVersionTakesRemindersAndSigningOutDropsTheirAlarms()
    {
        // The database is created at path db with only the version-1 notifications table, before
        // the app opens it. The app's store must then take it from there.
        SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("db"), null);
        first.execSQL("create table notifications (_id integer primary key autoincrement, id integer not null,"
                + " channelID integer not null, title text not null, message text not null, time integer not null)");
        first.setVersion(1);
        first.close();
        Host.login("demo", "demo123");
        // Setting a reminder on the version-1 database must still schedule its alarm.
        remind(TvScreen.open());

        // logout(false) signs out, which must cancel the reminders' alarms.
        UserManager.getInstance().logout(false);

        Host.await(() -> shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() == null);
    }

    /** Sets a reminder on the last programme of World Report's guide as the user does, and waits for its mark and alarm. */
    private static Programme remind(TvScreen tv)
    {
        // Row 1 is World Report, channel 102.
        TvScreen.click(tv.channels, 1);
        Host.await(() -> tv.guide.getAdapter().getCount() > 0);
        // The last programme is chosen because it comes later than the earlier guide entries.
        int last = tv.guide.getAdapter().getCount() - 1;

        TvScreen.click(tv.guide, last);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();

        // The mark on the row and the alarm appear separately, so both are awaited before the
        // programme is returned.
        Host.await(() -> tv.guide.getAdapter().getView(last, null, tv.guide).findViewById(R.id.icon).getVisibility() == View.VISIBLE
                && shadowOf(tv.activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
        return (Programme) tv.guide.getAdapter().getItem(last);
    }
}
