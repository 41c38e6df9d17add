package com.cylatix;

import com.cylatix.application.App;

import java.io.File;

/**
 * The app's own App under Robolectric, which leaves nativeLibraryDir unset where Fresco's
 * SoLoader reads it.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "native-libs");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
