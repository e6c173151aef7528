// Stand-in for CameraX's ImageCaptureException: the camera is a device that can't run here. Carries
// one of ImageCapture's ERROR_ codes.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Why ImageCapture.takePicture failed. */
public class ImageCaptureException extends Exception {

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, @NonNull String message,
            @Nullable Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    /** One of ImageCapture.ERROR_FILE_IO, ImageCapture.ERROR_INVALID_CAMERA. */
    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
