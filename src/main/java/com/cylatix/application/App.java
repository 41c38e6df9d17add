package com.cylatix.application;

import android.app.ActivityManager;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

/**
 * The application. Screens report their screen views to its one analytics tracker.
 */
public class App extends Application {

    private Tracker mTracker;

    /**
     * Fresco is ready before any screen inflates its image views, and for the push service when it
     * is the first to run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build());
    }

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
