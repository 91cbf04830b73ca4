/*
 * Static setters that store the dispatching injectors for activities, services and broadcast
 * receivers on App's fields; each setter writes one field and keeps no state of its own.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;

import com.mimetec.stalkertv.app.App;

public final class AppInjector {

    public static void setActivityInjector(App app, DispatchingInjector<Activity> injector) {
        app.activityInjector = injector;
    }

    public static void setServiceInjector(App app, DispatchingInjector<Service> injector) {
        app.serviceInjector = injector;
    }

    public static void setReceiverInjector(App app, DispatchingInjector<BroadcastReceiver> injector) {
        app.broadcastReceiverInjector = injector;
    }
}
