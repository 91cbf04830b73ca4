package com.mimetec.stalkertv.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.TvActivity;

import android.support.v4.content.ContextCompat;
import unnamed.Reminder;
import unnamed.LocalDataStore;
import android.support.v4.app.NotificationCompat;
import unnamed.NotificationScheduler;
import android.support.v4.app.TaskStackBuilder;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras default to -1, so an intent missing either one is dropped before any store
        // lookup.
        int id = intent.getIntExtra("id", -1);
        int userHash = intent.getIntExtra("user_hash", -1);

        if(id == -1 || userHash == -1) {
            return;
        }

        LocalDataStore localDataStore = LocalDataStore.getInstance(context);

        Reminder info = localDataStore.getNotification(userHash, id);

        // A null entry means the notification was already shown and deleted, or was never stored
        // for this user.
        if(info == null) {
            return;
        }

        Intent showTvIntent = new Intent(context, TvActivity.class);
        // The TV screen gets the reminder's channel id as its channel id extra.
        showTvIntent.putExtra("channelID", info.getChannelId());

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the main screen at the bottom of the stack
        stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(showTvIntent);

        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(info.getId(), 0);

        // Built without a channel id; on Android O and later the id from the intent is set below
        // before posting.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(info.getTitle())
                .setContentText(info.getDescription())
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setSmallIcon(R.drawable.ic_notification);

        String channelId = intent.getStringExtra("notif_channel_id");
        String channelName = intent.getStringExtra("notif_channel_name");

        NotificationChannel ch = null;

        // Channel objects exist only from Android O; on older versions ch stays null and is passed
        // on as null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId(channelId);
            ch = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        }

        NotificationScheduler.showNotification(context, mBuilder.build(), ch);
        // The stored entry is deleted only after posting, so a failed post leaves it in the store.
        LocalDataStore.getInstance(context).deleteNotification(userHash, id);
    }
}
