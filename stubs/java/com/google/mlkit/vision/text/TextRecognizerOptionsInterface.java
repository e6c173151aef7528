// Stand-in for ML Kit's TextRecognizerOptionsInterface: ML Kit text recognition can't run here (see
// TextRecognition); only the type that TextRecognition.getClient takes.
package com.google.mlkit.vision.text;

/** Options of a text recognizer (one per script). */
public interface TextRecognizerOptionsInterface {
}
