/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): initialising it keeps the
 * application context and nothing more.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    private FacebookSdk() {
    }
}
