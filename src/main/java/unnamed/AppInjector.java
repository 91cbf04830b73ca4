package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;

import com.mimetec.stalkertv.app.App;

/**
 * Sets the injectors the App hands to activities, services and receivers; each call replaces the
 * earlier one.
 */
public final class AppInjector {

    public static void setActivityProvider(App app, MapProvider<Activity> provider) {
        app.activityInjector = provider;
    }

    public static void setServiceProvider(App app, MapProvider<Service> provider) {
        app.serviceInjector = provider;
    }

    public static void setReceiverProvider(App app, MapProvider<BroadcastReceiver> provider) {
        app.broadcastReceiverInjector = provider;
    }
}
