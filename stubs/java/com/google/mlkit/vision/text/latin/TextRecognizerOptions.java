// Stand-in for ML Kit's Latin-script TextRecognizerOptions: ML Kit text recognition can't run here
// (see com.google.mlkit.vision.text.TextRecognition); the options change nothing.
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options of the Latin-script text recognizer. */
public class TextRecognizerOptions implements TextRecognizerOptionsInterface {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
