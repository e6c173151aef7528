// Stand-in for ML Kit's Barcode: ML Kit can't run here; barcodes are decoded by ZXing (see
// com.google.mlkit.vision.barcode.BarcodeScanning) and carry their raw text.
package com.google.mlkit.vision.barcode.common;

import androidx.annotation.Nullable;

/** A barcode found in an InputImage. */
public class Barcode {

    @Nullable
    private final String rawValue;

    public Barcode(@Nullable String rawValue) {
        this.rawValue = rawValue;
    }

    /** The barcode's content as text, or null when it can't be read as text. */
    @Nullable
    public String getRawValue() {
        return rawValue;
    }
}
