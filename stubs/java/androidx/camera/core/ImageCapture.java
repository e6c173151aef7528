// Stand-in for CameraX's ImageCapture: the camera is a device that can't run here; pictures come from
// the scene image named by the system property camera.scene (a plain grey 640x480 frame when unset
// or unreadable, see SceneCamera), written as JPEG into the requested file with the scene's EXIF
// orientation tag, as a device that tags its pictures instead of turning their pixels.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/** The still-picture use case. */
public final class ImageCapture extends UseCase {

    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;

    /** Same as CameraX's default JPEG quality for the minimise-latency capture mode. */
    private static final int JPEG_QUALITY = 95;

    private ImageCapture() {
    }

    /**
     * Writes the current scene frame as JPEG into the options' file, then calls back on executor:
     * onImageSaved with savedUri = Uri.fromFile(file), or onError with ERROR_FILE_IO when writing
     * failed, or ERROR_INVALID_CAMERA when this use case is not bound. The file is written during
     * this call; only the callback goes through executor.
     */
    public void takePicture(@NonNull OutputFileOptions outputFileOptions,
            @NonNull Executor executor, @NonNull OnImageSavedCallback imageSavedCallback) {
        if (!isBound()) {
            ImageCaptureException error = new ImageCaptureException(ERROR_INVALID_CAMERA,
                    "Not bound to a valid Camera [" + this + "]", null);
            executor.execute(() -> imageSavedCallback.onError(error));
            return;
        }
        File file = outputFileOptions.getFile();
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                // The picture keeps the scene image's own size, where CameraX saves at the
                // resolution chosen for the capture.
                Bitmap frame = SceneCamera.frame();
                if (!frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            }
            SceneCamera.copyOrientation(file);
        } catch (IOException | RuntimeException e) {
            ImageCaptureException error = new ImageCaptureException(ERROR_FILE_IO,
                    "Failed to write or close the file", e);
            executor.execute(() -> imageSavedCallback.onError(error));
            return;
        }
        OutputFileResults results = new OutputFileResults(Uri.fromFile(file));
        executor.execute(() -> imageSavedCallback.onImageSaved(results));
    }

    /** Builds an ImageCapture. */
    public static final class Builder {
        @NonNull
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** Where takePicture saves the picture. */
    public static final class OutputFileOptions {

        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        @NonNull
        public File getFile() {
            return file;
        }

        /** Builds options that save into a file. */
        public static final class Builder {

            private final File file;

            public Builder(@NonNull File file) {
                this.file = file;
            }

            @NonNull
            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** What takePicture saved. */
    public static class OutputFileResults {

        @Nullable
        private final Uri savedUri;

        public OutputFileResults(@Nullable Uri savedUri) {
            this.savedUri = savedUri;
        }

        /** The saved picture's uri, a file:// uri for OutputFileOptions built from a File. */
        @Nullable
        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /** Receives the outcome of takePicture. */
    public interface OnImageSavedCallback {
        void onImageSaved(@NonNull OutputFileResults outputFileResults);

        void onError(@NonNull ImageCaptureException exception);
    }
}
