// Stand-in for CameraX's ImageInfo: the camera is a device that can't run here. Scene frames are
// always upright, so the rotation is 0.
package androidx.camera.core;

/** Metadata of one camera frame. */
public interface ImageInfo {
    /** Degrees (0, 90, 180 or 270) the frame must be turned clockwise to be upright. */
    int getRotationDegrees();
}
