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
import unnamed.avl;
import unnamed.avm;
import unnamed.avo;
import unnamed.avp;
import unnamed.avq;

/**
 * Registered as the application class, so onCreate runs once per process before any activity,
 * service or receiver starts.
 */
public class App extends Application implements avo, avp, avq {

    // ====================================================================================
    // FIELDS

    private static final int sessionSalt = new Random().nextInt(90_0000 + 1) + 90_0000;

    private static App instance;

    public avm<BroadcastReceiver> broadcastReceiverInjector;

    public avm<Activity> activityInjector;

    public avm<Service> serviceInjector;

    // ====================================================================================
    // GETTERS

    public static App getInstance() {
        // Returns null until onCreate has assigned the instance.
        return instance;
    }

    // ====================================================================================
    // INJECTIONS

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the instance is published and before injection.
        NativeGuard.runNativeBackup(this, "ministra", SystemInfo.getMacAddress());

        // Set before the component is built so anything injected during build can already reach
        // getInstance.
        instance = this;

        // Fills the three injector fields; b, c and d return null until this has run.
        AppComponentImpl.builder()
                .initialize(this)
                .build()
                .inject(this);

        // Cleared on every process start, so a stored JobMessage never carries over from a
        // previous run.
        PreferenceStore.getInstance(this).remove("JobMessage");
    }

    @Override
    public avl<BroadcastReceiver> b() {
        return broadcastReceiverInjector;
    }

    @Override
    public avl<Activity> c() {
        return activityInjector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public avl<Service> d() {
        return serviceInjector;
    }
}
