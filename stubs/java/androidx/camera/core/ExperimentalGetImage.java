// Stand-in for CameraX's ExperimentalGetImage: the camera is a device that can't run here. Same
// opt-in marker as the real one, guarding ImageProxy.getImage().
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import androidx.annotation.RequiresOptIn;

/** Marks code that reads the android.media.Image behind an ImageProxy. */
@Retention(RetentionPolicy.CLASS)
@RequiresOptIn
public @interface ExperimentalGetImage {
}
