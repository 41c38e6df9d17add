package com.cylatix.externo.easyphotopicker;

import android.content.Context;
import android.os.Environment;

/**
 * Where EasyImage keeps the photos: the configured folder name inside the configured location.
 */
public class EasyImageFiles {

    public static String getFolderName(Context context) {
        return EasyImage.preferencias(context).getString(BundleKeys.FOLDER_NAME, "EasyImage");
    }

    /** The configured location, by default the public pictures folder. */
    public static String getFolderLocation(Context context) {
        String publica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        return EasyImage.preferencias(context).getString(BundleKeys.FOLDER_LOCATION, publica);
    }
}
