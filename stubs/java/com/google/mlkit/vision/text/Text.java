// Stand-in for ML Kit's Text: ML Kit text recognition can't run here (see TextRecognition); the
// result is only its whole text.
package com.google.mlkit.vision.text;

import androidx.annotation.NonNull;

/** The text recognized in an image. */
public class Text {

    private final String text;

    public Text(@NonNull String text) {
        this.text = text;
    }

    /** All recognized text, lines separated by "\n"; empty when there is none. */
    @NonNull
    public String getText() {
        return text;
    }
}
