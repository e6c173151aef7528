// Stand-in for CameraX's Camera: the camera is a device that can't run here. This is only the
// handle ProcessCameraProvider.bindToLifecycle returns; it has no controls.
package androidx.camera.core;

/** The camera a set of use cases was bound to. */
public interface Camera {
}
