package com.mimetec.stalkertv.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticator;

/**
 * A bound Service that instantiates the authenticator
 * when started.
 */
public class AuthenticationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on each bind and only its binder is returned to the system.
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
