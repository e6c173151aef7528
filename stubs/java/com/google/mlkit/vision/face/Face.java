// Stand-in for ML Kit's Face: ML Kit face detection can't run here (not served); a face is only its
// bounding box (see FaceDetection for how it is found).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/** A face found in an InputImage. */
public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** The face's box in the image's pixel coordinates. */
    @NonNull
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
