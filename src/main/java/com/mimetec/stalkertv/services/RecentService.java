/*
 * Runs only briefly in the foreground. On Android O and later, onCreate creates a silent
 * "recent_service" channel and calls startForeground with a bare notification, answering the
 * startForegroundService call made at boot. onStartCommand stops the service one second later, and
 * onDestroy leaves the foreground.
 */
package com.mimetec.stalkertv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mimetec.stalkertv.R;

public class RecentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler binds to the main looper, where onStartCommand runs, and stopSelf fires
        // after 1000 ms. START_NOT_STICKY keeps the service from being recreated.
        new Handler().postDelayed(this::stopSelf, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = "recent_service";
            // The user-visible name of the channel.
            CharSequence name = getString(R.string.rssOneSource);
            // The importance of the channel.
            int importance = NotificationManager.IMPORTANCE_NONE;
            // IMPORTANCE_NONE keeps this channel's notifications from being shown or making sound.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            Notification notification = new Notification.Builder(this, id).build();
            // On these versions the system expects startForeground soon after
            // startForegroundService. The id 155270 is separate from RadioService's notification
            // id.
            startForeground(155270, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
