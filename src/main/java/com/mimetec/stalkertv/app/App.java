/*
 * Application subclass that, on creation, runs a native routine with the device MAC address,
 * publishes itself as a static singleton, builds the dependency component that fills the three
 * dispatching injector fields, and clears a stored "JobMessage" preference. The receiver, activity
 * and service injector getters only return those fields, so their results depend on onCreate
 * having run first.
 */
package com.mimetec.stalkertv.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.mimetec.guard.NativeGuard;

import java.util.Random;

import unnamed.AppComponentImpl;
import unnamed.PreferenceStore;
import unnamed.SystemInfo;
import unnamed.Injector;
import unnamed.DispatchingInjector;
import unnamed.ReceiverInjectorProvider;
import unnamed.ActivityInjectorProvider;
import unnamed.ServiceInjectorProvider;

public class App extends Application implements ReceiverInjectorProvider, ActivityInjectorProvider, ServiceInjectorProvider {

    // ====================================================================================
    // FIELDS

    private static final int sessionSalt = new Random().nextInt(90_0000 + 1) + 90_0000;

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;

    public DispatchingInjector<BroadcastReceiver> broadcastReceiverInjector;

    public DispatchingInjector<Activity> activityInjector;

    public DispatchingInjector<Service> serviceInjector;

    // ====================================================================================
    // GETTERS

    public static App getInstance() {
        return instance;
    }

    // ====================================================================================
    // INJECTIONS

    @Override
    public void onCreate() {
        super.onCreate();

        NativeGuard.runNativeBackup(this, "ministra", SystemInfo.getMacAddress());

        // Assigned before the component is built, so code reached while building or injecting
        // already sees getInstance return this object.
        instance = this;

        // Fills the three injector fields; the three injector getters return null until this has run.
        AppComponentImpl.builder()
                .setApplication(this)
                .build()
                .inject(this);

        // Runs on each process start, so a "JobMessage" value saved in an earlier run does not
        // carry over into this one.
        PreferenceStore.getInstance(this).remove("JobMessage");
    }

    @Override
    public Injector<BroadcastReceiver> receiverInjector() {
        return broadcastReceiverInjector;
    }

    @Override
    public Injector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public Injector<Service> serviceInjector() {
        return serviceInjector;
    }
}
