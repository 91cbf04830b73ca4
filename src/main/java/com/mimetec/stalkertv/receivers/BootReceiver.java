/*
 * After the device finishes booting, this restores state for the signed-in user. It reschedules
 * that user's notifications, removes the stored "JobMessage" preference and starts RecentService.
 * Any other broadcast action, or having no current user, ends the call before anything changes.
 */
package com.mimetec.stalkertv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.services.RecentService;
import com.mimetec.stalkertv.users.User;

import unnamed.InjectionHelper;
import unnamed.NotificationScheduler;
import unnamed.PreferenceStore;
import unnamed.UserManager;

public class BootReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }

        InjectionHelper.inject(this, context);

        User user = UserManager.getInstance().getCurrentUser();

        if(user == null) {
            return;
        }
        // Schedule notifications for current user only
        NotificationScheduler.rescheduleNotifications(context, user.hashCode());

        PreferenceStore.getInstance(App.getInstance()).remove("JobMessage");

        // From Android O, a service started while the app is in the background must use
        // startForegroundService. On those versions RecentService enters the foreground in its
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, RecentService.class));
        } else {
            context.startService(new Intent(context, RecentService.class));
        }
    }
}
