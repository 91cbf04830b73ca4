/*
 * The host's device identity: Robolectric's device has no ANDROID_ID, which every real device has
 * and the portal's token request sends. Robolectric runs this App in place of App (its TestApp rule);
 * it only gives the device an id before App starts.
 */
package com.mimetec.stalkertv.app;

import android.provider.Settings;

public class TestApp extends App
{
    @Override
    public void onCreate()
    {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a19d0e4b871");
        super.onCreate();
    }
}
