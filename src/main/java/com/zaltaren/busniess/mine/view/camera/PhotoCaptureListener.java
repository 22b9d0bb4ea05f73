package com.zaltaren.busniess.mine.view.camera;

/**
 * Receives the saved file path, or an error message when saving fails.
 */
public interface PhotoCaptureListener {

    void onPhotoCaptured(String imagePath);

    void onPhotoSaveFailed(String error);
}
