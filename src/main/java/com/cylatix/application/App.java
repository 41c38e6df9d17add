package com.cylatix.application;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application. Screens report their screen views to its one analytics tracker.
 */
public class App extends Application {

    private Tracker mTracker;

    /**
     * The tracker is created on first use and shared by every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
