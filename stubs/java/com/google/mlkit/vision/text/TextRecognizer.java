// Stand-in for ML Kit's TextRecognizer: ML Kit text recognition can't run here; where the text comes
// from is described in TextRecognition.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

/** Recognizes text in images. */
public interface TextRecognizer extends Closeable {

    /** Recognizes the text; the task fails once the recognizer is closed. */
    Task<Text> process(InputImage image);

    @Override
    void close();
}
