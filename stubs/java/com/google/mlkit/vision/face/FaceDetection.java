// Stand-in for ML Kit's FaceDetection: ML Kit face detection can't run here (not served). Rule of
// the stand-in detector: the background colour is the image's top-left corner pixel; the face is the
// bounding box of all pixels that differ clearly from it (some channel differs by more than 48); a
// uniform image has no face. At most one face is found. The task is computed at once; listeners
// added without an executor run on the main thread, as with the real API.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

/** Gives FaceDetector clients. */
public class FaceDetection {

    /** Per-channel difference from the background above which a pixel belongs to the face. */
    private static final int TOLERANCE = 48;

    private FaceDetection() {
    }

    @NonNull
    public static FaceDetector getClient(@NonNull FaceDetectorOptions options) {
        // The options are ignored here; ML Kit's detector uses them to choose its performance mode
        // and whether landmarks are found.
        return new CornerColourDetector();
    }

    private static final class CornerColourDetector implements FaceDetector {

        private volatile boolean closed;

        @Override
        public Task<List<Face>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(
                        new IllegalStateException("This detector is already closed!"));
            }
            // The box is found in the bitmap as stored, with rotationDegrees not applied, while ML
            // Kit gives bounding boxes in the coordinates of the upright image.
            Rect box = foreground(image.getBitmapInternal());
            List<Face> faces = box == null
                    ? Collections.emptyList()
                    : Collections.singletonList(new Face(box));
            return Tasks.forResult(faces);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** The box of the pixels that differ clearly from the corner colour, or null when none does. */
    private static Rect foreground(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels[0];
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (differs(pixels[y * width + x], background)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    private static boolean differs(int pixel, int background) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (pixel >> shift) & 0xFF;
            int b = (background >> shift) & 0xFF;
            if (Math.abs(a - b) > TOLERANCE) {
                return true;
            }
        }
        return false;
    }
}
