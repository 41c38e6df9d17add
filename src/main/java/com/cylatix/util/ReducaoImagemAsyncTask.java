/*
 * Works in two steps. doInBackground, on a worker thread, reads only the size of the first file,
 * picks a power-of-two sample size and decodes the reduced bitmap. onPostExecute, on the UI
 * thread, puts the bitmap in the view and then calls the listener.
 */
package com.cylatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes a picked photo scaled down, off the UI thread, and shows it in the ImageView as a
 * BitmapDrawable; then runs the listener, when there is one.
 */
public class ReducaoImagemAsyncTask extends AsyncTask<File, Void, Bitmap> {

    /** Largest side of the decoded image, in pixels. */
    private static final int LADO_MAXIMO = 1024;

    private final Context context;
    private final ImageView imageView;
    private final ReducaoImagemPostListener listener;

    public ReducaoImagemAsyncTask(Context context, ImageView imageView) {
        // Without a listener, nothing runs after the image is shown.
        this(context, imageView, null);
    }

    public ReducaoImagemAsyncTask(Context context, ImageView imageView, ReducaoImagemPostListener listener) {
        this.context = context;
        this.imageView = imageView;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(File... arquivos) {
        String caminho = arquivos[0].getAbsolutePath();
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(caminho, opcoes);
        int escala = 1;
        // Doubles the scale until the larger side, divided by it, fits. For 4000×3000: 4000/1 and
        // 4000/2 are above 1024, and 4000/4 = 1000 fits, so the image decodes at about 1000×750.
        while (Math.max(opcoes.outWidth, opcoes.outHeight) / escala > LADO_MAXIMO) {
            escala *= 2;
        }
        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = escala;
        return BitmapFactory.decodeFile(caminho, opcoes);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A file that cannot be decoded gives null; the view is then left unchanged and the
        // listener is not called.
        if (bitmap == null) {
            return;
        }
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        if (listener != null) {
            listener.executar();
        }
    }
}
