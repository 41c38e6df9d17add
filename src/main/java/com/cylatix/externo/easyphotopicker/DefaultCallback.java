package com.cylatix.externo.easyphotopicker;

/**
 * EasyImage callbacks that ignore errors and cancels; the caller handles the picked photo.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
