// Stand-in for ML Kit's FaceDetector: ML Kit face detection can't run here (not served); the rule the
// stand-in detector follows is described in FaceDetection.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

/** Finds faces in images. */
public interface FaceDetector extends Closeable {

    /** Detects the faces; the task fails once the detector is closed. */
    Task<List<Face>> process(InputImage image);

    @Override
    void close();
}
