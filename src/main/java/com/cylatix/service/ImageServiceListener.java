/*
 * Callback through which a loaded Bitmap is handed to its caller.
 */
package com.cylatix.service;

import android.graphics.Bitmap;

public interface ImageServiceListener {
    public void processCallback(Bitmap dados);
}
