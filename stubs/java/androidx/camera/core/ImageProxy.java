// Stand-in for CameraX's ImageProxy: the camera is a device that can't run here. Frames come from
// the scene image (see SceneCamera); getImage() gives an RGBA_8888 android.media.Image of it.
package androidx.camera.core;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** One camera frame handed to an ImageAnalysis.Analyzer; it must be closed. */
public interface ImageProxy extends AutoCloseable {

    /** Releases the frame; ImageAnalysis delivers the next frame only after this. */
    @Override
    void close();

    @NonNull
    ImageInfo getImageInfo();

    @Nullable
    @ExperimentalGetImage
    Image getImage();
}
