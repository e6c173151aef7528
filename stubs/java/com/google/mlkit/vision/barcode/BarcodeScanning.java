// Stand-in for ML Kit's BarcodeScanning: ML Kit can't run here; the scanner hands the image's pixels
// on to ZXing (RGBLuminanceSource + HybridBinarizer + MultiFormatReader, all formats, try harder).
// No barcode found gives an empty list; any other decoding error a failed task. The task is computed
// at once; listeners added without an executor run on the main thread, as with the real API.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Gives BarcodeScanner clients. */
public class BarcodeScanning {

    private BarcodeScanning() {
    }

    @NonNull
    public static BarcodeScanner getClient() {
        return new ZxingScanner();
    }

    private static final class ZxingScanner implements BarcodeScanner {

        private volatile boolean closed;

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(
                        new IllegalStateException("This detector is already closed!"));
            }
            try {
                // The image's rotationDegrees is not applied before decoding, so the bitmap is
                // read as stored, whereas ML Kit's scanner works on the image turned by its
                // rotation.
                return Tasks.forResult(decode(image.getBitmapInternal()));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static List<Barcode> decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return Collections.emptyList();
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary =
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(binary, hints);
            // At most one barcode is returned, the first that ZXing's MultiFormatReader finds,
            // while ML Kit's scanner returns every barcode it detects in the image.
            return Collections.singletonList(new Barcode(result.getText()));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
    }
}
