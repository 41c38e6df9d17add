/*
 * Starts the gallery or camera with a request code, then turns the result into a File for the
 * callbacks. Between the two calls it keeps its state in the default SharedPreferences: the
 * caller's type, the camera file's path, and the configured folder and copy option. Because of
 * this, handleActivityResult can work even when the activity that started the pick has been
 * recreated. Gallery picks are copied to a new file, while camera shots are written straight to
 * the file made before launch.
 */
package com.cylatix.externo.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a photo from the gallery or takes one with the camera, and hands it to the caller as a
 * File. The folder it uses is configured once and kept in the default SharedPreferences.
 */
public class EasyImage implements EasyImageConfig {

    /**
     * Chosen from the request code in handleActivityResult; DOCUMENTS only for
     * REQ_PICK_PICTURE_FROM_DOCUMENTS.
     */
    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Path of the file the camera writes, and the caller's type, while a pick is under way. */
    private static final String FOTO_CAMERA = "com.cylatix.easyimage.foto_camera";
    /**
     * Key of the caller's type, which is read back with a default of 0 when none was stored.
     */
    private static final String TIPO = "com.cylatix.easyimage.tipo";

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        /**
         * Written with apply, so the value is readable in memory at once and reaches disk later.
         */
        public Configuration setImagesFolderName(String folderName) {
            preferencias(context).edit().putString(BundleKeys.FOLDER_NAME, folderName).apply();
            return this;
        }

        /** Keeps the photos in the app's own external pictures folder. */
        public Configuration saveInAppExternalFilesDir() {
            File pasta = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            preferencias(context).edit().putString(BundleKeys.FOLDER_LOCATION, pasta.getAbsolutePath()).apply();
            return this;
        }

        /** With true, a picture picked from the gallery is copied into the folder; else into the cache. */
        public Configuration setCopyExistingPicturesToPublicLocation(boolean copy) {
            preferencias(context).edit().putBoolean(BundleKeys.PUBLIC_TEMP, copy).apply();
            return this;
        }
    }

    public static void openGallery(Activity activity, int type) {
        // Saved before launch so handleActivityResult can hand it back.
        guardarTipo(activity, type);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openCamera(Activity activity, int type) {
        guardarTipo(activity, type);
        // The path is stored before launch because the camera result does not report where it
        // wrote; handleActivityResult reads it back.
        File foto = novoArquivo(activity, pasta(activity));
        preferencias(activity).edit().putString(FOTO_CAMERA, foto.getAbsolutePath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
        activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    /**
     * Acts only on the picker's request codes: hands the picked or taken photo to the callbacks, or
     * tells them of a cancel or an error.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        // Only request codes from REQ_PICK_PICTURE_FROM_DOCUMENTS through REQ_SOURCE_CHOOSER are
        // handled; any other is left alone with no callback.
        if (requestCode < REQ_PICK_PICTURE_FROM_DOCUMENTS || requestCode > REQ_SOURCE_CHOOSER) {
            return;
        }
        int tipo = preferencias(activity).getInt(TIPO, 0);
        // Any code in range other than camera and documents counts as GALLERY, REQ_SOURCE_CHOOSER
        // included.
        ImageSource fonte = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA
                : requestCode == REQ_PICK_PICTURE_FROM_DOCUMENTS ? ImageSource.DOCUMENTS : ImageSource.GALLERY;
        // Any result but RESULT_OK is a cancel; no file is read or copied.
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(fonte, tipo);
            return;
        }
        try {
            File foto;
            if (fonte == ImageSource.CAMERA) {
                foto = new File(preferencias(activity).getString(FOTO_CAMERA, ""));
                // A shot the camera did not save is reported as an error, not a cancel.
                if (!foto.exists()) {
                    throw new IOException("A câmera não gravou a foto");
                }
            } else {
                boolean naPasta = preferencias(activity).getBoolean(BundleKeys.PUBLIC_TEMP, false);
                // The picked Uri is copied to a new file so the caller always gets a File.
                foto = copiar(activity, data.getData(), naPasta ? pasta(activity) : activity.getCacheDir());
            }
            callbacks.onImagePicked(foto, fonte, tipo);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, fonte, tipo);
        }
    }

    private static File copiar(Context context, Uri origem, File pasta) throws IOException {
        File destino = novoArquivo(context, pasta);
        InputStream in = context.getContentResolver().openInputStream(origem);
        // The content resolver gave no stream; the destination file has not been opened yet.
        if (in == null) {
            throw new IOException("Não foi possível ler " + origem);
        }
        OutputStream out = new FileOutputStream(destino);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return destino;
    }

    private static File novoArquivo(Context context, File pasta) {
        // Creates the folder when missing; its result is not checked, so a folder that can't be
        // made shows up when the file is opened.
        pasta.mkdirs();
        // Names follow img_yyyyMMdd_HHmmss_SSS.jpg, so two files made in the same millisecond in
        // one folder get the same name.
        String nome = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
        return new File(pasta, nome);
    }

    private static File pasta(Context context) {
        // The folder name inside the folder location, both read through EasyImageFiles.
        return new File(EasyImageFiles.getFolderLocation(context), EasyImageFiles.getFolderName(context));
    }

    private static void guardarTipo(Context context, int type) {
        preferencias(context).edit().putInt(TIPO, type).apply();
    }

    /**
     * Package-private so EasyImageFiles reads the same preferences.
     */
    static SharedPreferences preferencias(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
