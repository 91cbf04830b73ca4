/*
 * Offers one lazily created SecurityHelper through getInstance, which uses a double-checked lock
 * on the class. It has a native connect method. Its other methods take no action, and each query
 * returns a fixed value: true for the flag checks and null for getStatus.
 */
package com.mimetec.security;

import android.content.Context;

public class SecurityHelper {
    public native void connect(Context context);

    public void init(Context context) {
    }

    public boolean checkPermissions(Context context) {
        return true;
    }

    public static SecurityHelper getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // keeps two racing threads from each creating one.
        if (instance == null) {
            synchronized (SecurityHelper.class) {
                if (instance == null) {
                    instance = new SecurityHelper();
                }
            }
        }
        return instance;
    }

    private static SecurityHelper instance;

    public boolean isEnabled() {
        return true;
    }

    public boolean isAllowed() {
        return true;
    }

    public boolean isSecure() {
        return true;
    }

    public void setDebug(boolean debug) {
    }

    public boolean isReady() {
        return true;
    }

    public Object getStatus(Context context) {
        return null;
    }

    public void setMuted(boolean muted) {
    }

    public void setRetry(boolean retry) {
    }
}
