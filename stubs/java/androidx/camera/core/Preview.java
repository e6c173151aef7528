// Stand-in for CameraX's Preview: the camera is a device that can't run here, so nothing is drawn;
// the preview only keeps the surface provider it was given.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The viewfinder use case. */
public final class Preview extends UseCase {

    /** Where preview frames would be drawn; PreviewView hands one out. */
    public interface SurfaceProvider {
    }

    @Nullable
    private volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    /**
     * Only stores the provider, which is never read; CameraX would start streaming viewfinder
     * frames to it once the camera is open.
     */
    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Builds a Preview. */
    public static final class Builder {
        @NonNull
        public Preview build() {
            return new Preview();
        }
    }
}
