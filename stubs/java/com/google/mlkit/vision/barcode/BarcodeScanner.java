// Stand-in for ML Kit's BarcodeScanner: ML Kit can't run here; decoding is handed on to ZXing (see
// BarcodeScanning).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

/** Finds barcodes in images. */
public interface BarcodeScanner extends Closeable {

    /** Decodes the barcodes; the task fails once the scanner is closed. */
    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
