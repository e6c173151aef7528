// Stand-in for CameraX's UseCase: the camera is a device that can't run here. A use case only
// records whether ProcessCameraProvider has bound it and whether its camera is open (bound to a
// lifecycle that is at least STARTED), which ImageCapture and ImageAnalysis act on.
package androidx.camera.core;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import androidx.annotation.RestrictTo;

/** Base of the camera use cases (Preview, ImageCapture, ImageAnalysis). */
public abstract class UseCase {

    private volatile boolean bound;
    private volatile boolean cameraOpen;

    UseCase() {
    }

    /** Called by ProcessCameraProvider when the binding or the bound lifecycle changes. */
    @RestrictTo(LIBRARY_GROUP)
    public final void setCameraState(boolean bound, boolean cameraOpen) {
        this.bound = bound;
        this.cameraOpen = bound && cameraOpen;
        onCameraStateChanged();
    }

    boolean isBound() {
        return bound;
    }

    boolean isCameraOpen() {
        return cameraOpen;
    }

    void onCameraStateChanged() {
    }
}
