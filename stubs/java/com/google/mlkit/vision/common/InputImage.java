// Stand-in for ML Kit's InputImage: ML Kit's detectors can't run here (see FaceDetection,
// BarcodeScanning, TextRecognition). The image is held as a Bitmap, decoded from a file/content uri
// (turned upright as its EXIF orientation says) or rebuilt from an android.media.Image's pixels
// (RGBA_8888 as the camera stand-in gives, or JPEG).
package com.google.mlkit.vision.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.Image;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** An image for ML Kit's detectors. */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Decodes the picture at uri (file:// or through the content resolver), turned upright as its
     * EXIF orientation says.
     *
     * @throws IOException when it can't be read or decoded
     */
    @NonNull
    public static InputImage fromFilePath(@NonNull Context context, @NonNull Uri uri)
            throws IOException {
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Could not decode an image from " + uri);
        }
        ExifInterface exif;
        try (InputStream in = open(context, uri)) {
            exif = new ExifInterface(in);
        }
        Matrix upright = new Matrix();
        if (exif.isFlipped()) {
            upright.postScale(-1f, 1f);
        }
        upright.postRotate(exif.getRotationDegrees());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true);
        return new InputImage(bitmap, 0);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open " + uri);
        }
        return in;
    }

    /**
     * Takes the pixels of a camera image: RGBA_8888 with one plane (the camera stand-in's
     * frames) or JPEG.
     *
     * @throws IllegalArgumentException for another format or a rotation other than 0, 90, 180, 270
     */
    @NonNull
    public static InputImage fromMediaImage(@NonNull Image image, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException(
                    "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap bitmap;
        // Frames in YUV_420_888, which ML Kit's fromMediaImage accepts, go to the exception below;
        // only tightly packed single-plane RGBA_8888 (row stride exactly 4 * width) or JPEG are
        // taken here.
        if (image.getFormat() == PixelFormat.RGBA_8888 && planes.length == 1
                && planes[0].getPixelStride() == 4 && planes[0].getRowStride() == 4 * width) {
            ByteBuffer pixels = planes[0].getBuffer().duplicate();
            pixels.rewind();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
        } else if (image.getFormat() == ImageFormat.JPEG && planes.length == 1) {
            ByteBuffer jpeg = planes[0].getBuffer().duplicate();
            jpeg.rewind();
            byte[] bytes = new byte[jpeg.remaining()];
            jpeg.get(bytes);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IllegalArgumentException("Could not decode the JPEG image");
            }
        } else {
            throw new IllegalArgumentException(
                    "Only RGBA_8888 and JPEG are supported now (format " + image.getFormat() + ")");
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    /** The pixels, not turned by getRotationDegrees(). */
    @NonNull
    public Bitmap getBitmapInternal() {
        // Always a Bitmap in this stub, even for images built from an android.media.Image, whereas
        // ML Kit keeps such images as their media image and gives a bitmap only for bitmap-based
        // ones.
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
