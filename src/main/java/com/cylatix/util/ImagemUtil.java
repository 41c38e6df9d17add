package com.cylatix.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns images into the Base64 text that request bodies carry.
 */
public class ImagemUtil {

    private static final int QUALIDADE = 85;

    /**
     * The bitmap as JPEG, in Base64 without line breaks.
     */
    public static String converteImagemBase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
