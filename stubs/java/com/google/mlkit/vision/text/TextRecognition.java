// Stand-in for ML Kit's TextRecognition: ML Kit text recognition can't run here and the stand-in
// reads no pixels. The camera films the scene image named by the system property camera.scene; the
// text in it is given by the text file beside that image with the same base name and the extension
// .txt (scene.png -> scene.txt), read anew for every image, trailing white space dropped. Empty text
// when there is no such file. The task is computed at once; listeners added without an executor run
// on the main thread, as with the real API.
package com.google.mlkit.vision.text;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Gives TextRecognizer clients. */
public class TextRecognition {

    private static final String SCENE_PROPERTY = "camera.scene";

    private TextRecognition() {
    }

    @NonNull
    public static TextRecognizer getClient(@NonNull TextRecognizerOptionsInterface options) {
        // The options are ignored here; in ML Kit they choose the script model the recognizer
        // uses.
        return new SceneTextRecognizer();
    }

    private static final class SceneTextRecognizer implements TextRecognizer {

        private volatile boolean closed;

        @Override
        public Task<Text> process(InputImage image) {
            if (closed) {
                return Tasks.forException(
                        new IllegalStateException("This detector is already closed!"));
            }
            try {
                return Tasks.forResult(new Text(sceneText()));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** The content of the scene's .txt file, or "" when there is no scene or no such file. */
    private static String sceneText() throws IOException {
        String scene = System.getProperty(SCENE_PROPERTY);
        if (scene == null || scene.isEmpty()) {
            return "";
        }
        File image = new File(scene);
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File textFile = new File(image.getParentFile(), base + ".txt");
        if (!textFile.isFile()) {
            return "";
        }
        String text = new String(Files.readAllBytes(textFile.toPath()), StandardCharsets.UTF_8);
        return text.replaceAll("\\s+$", "");
    }
}
