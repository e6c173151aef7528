// Stand-in for CameraX's CameraSelector: the camera is a device that can't run here. Front and back
// camera both see the same scene (see SceneCamera).
package androidx.camera.core;

/** Chooses which camera the use cases are bound to. */
public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    /**
     * Keeps only a lens facing, unlike CameraX's filter-based selector with its Builder.
     */
    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Override
    public String toString() {
        return "CameraSelector{lensFacing=" + (lensFacing == LENS_FACING_FRONT ? "FRONT" : "BACK") + "}";
    }
}
