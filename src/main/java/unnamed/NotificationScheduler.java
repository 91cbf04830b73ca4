/*
 * Ties stored reminders to system alarms and shows notifications. rescheduleNotifications clears a
 * user's alarms, prunes expired reminders through LocalDataStore, then sets a broadcast alarm to
 * NotificationReceiver for each remaining one, with the reminder id as request code so
 * cancelAllAlarms can find it again. showNotification posts notifications under increasing ids.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimetec.stalkertv.receivers.NotificationReceiver;

import java.util.ArrayList;

public class NotificationScheduler {

    public static void cancelAllAlarms(Context context, int userHash) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        // Each alarm of the user was set with its notification's id as the request code.
        ArrayList<Reminder> notifications = LocalDataStore.getInstance(context).loadNotifications(userHash).getValue();
        for (int i = 0; notifications != null && i < notifications.size(); i++) {
            // Intent matching ignores extras, so this bare intent with the same receiver and
            // request code finds the alarm; FLAG_NO_CREATE returns null rather than creating one
            // when none exists.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, notifications.get(i).getId(), intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every shown notification of the app, not only this user's.
        manager.cancelAll();
    }

    /**
     * Clears the user's alarms and all shown notifications, drops expired rows, then sets one
     * wakeup alarm per remaining notification at its stored time.
     */
    public static void rescheduleNotifications(Context context, int userHash) {
        cancelAllAlarms(context, userHash);
        // Pruning before loading keeps alarms from being set for times already passed.
        LocalDataStore.getInstance(context).deleteExpiredNotifications(userHash);

        ArrayList<Reminder> notifications = LocalDataStore.getInstance(context).loadNotifications(userHash).getValue();
        if (notifications == null) return;

        for (Reminder item : notifications) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("user_hash", item.getUserHash());
            intent.putExtra("notif_channel_id", "notif_channel");
            intent.putExtra("notif_channel_name", context.getString(R.string.reminders_channel_name));

            // FLAG_UPDATE_CURRENT replaces the extras of an existing match with the same request
            // code, so rescheduling overwrites instead of duplicating.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmHelper.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, item.getTime().getMillis(), pendingIntent);
        }
    }

    /**
     * Synchronized so concurrent callers get distinct ids, counting up from 0 per process; the
     * channel is created only on Android O and later, and only when one is given.
     */
    public static synchronized int showNotification(Context context, Notification notification, NotificationChannel channel) {
        int id = sNextNotificationId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            manager.createNotificationChannel(channel);
        }
        manager.notify(sNextNotificationId++, notification);
        return id;
    }

    private static int sNextNotificationId;
}
