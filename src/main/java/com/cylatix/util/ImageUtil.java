package com.cylatix.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes images to files.
 */
public class ImageUtil {

    private static final int QUALIDADE = 95;

    /**
     * Writes the bitmap to the file as JPEG, replacing what it held.
     */
    public static void writeImage(File file, Bitmap bitmap) throws IOException {
        OutputStream saida = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE, saida);
        } finally {
            saida.close();
        }
    }
}
