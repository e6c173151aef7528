package com.norreria.withlogin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Decodes photos small enough to watermark and upload. One shared instance, reached through
 * getInstance().
 */
class ImageUtils private constructor() {

    companion object {
        /** Longest side of a returned bitmap, in pixels. */
        private const val MAX_SIDE = 1280

        private val sharedInstance by lazy { ImageUtils() }

        fun getInstance(): ImageUtils = sharedInstance
    }

    /**
     * Decodes the image file at [path] with its longest side at most 1280 px and the aspect ratio
     * kept: a power-of-two inSampleSize first (cheap, never below the limit), then an exact scale.
     * Smaller images come back at their own size. Throws IOException when the file is no image.
     */
    fun getCompressedBitmap(path: String): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("Gambar tidak dapat dibaca: $path")
        }

        // Halve while the result still stays at or above the limit, e.g. 4000 px -> 2 (2000 px).
        var sampleSize = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }

        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = BitmapFactory.decodeFile(path, options)
            ?: throw IOException("Gambar tidak dapat dibaca: $path")

        val longest = max(decoded.width, decoded.height)
        if (longest <= MAX_SIDE) return decoded

        val scale = MAX_SIDE.toFloat() / longest
        val width = (decoded.width * scale).roundToInt().coerceAtLeast(1)
        val height = (decoded.height * scale).roundToInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(decoded, width, height, true)
        if (scaled !== decoded) decoded.recycle()
        return scaled
    }

    /**
     * Decodes the photo at [path] turned upright as its EXIF orientation says, as InputImage is,
     * so face bounds found in the InputImage fit the bitmap they crop. Null when it is no image.
     */
    fun getUprightBitmap(path: String): Bitmap? {
        val exif = ExifInterface(path)
        val upright = Matrix().apply { if (exif.isFlipped) postScale(-1f, 1f); postRotate(exif.rotationDegrees.toFloat()) }
        return BitmapFactory.decodeFile(path)
            ?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, upright, true) }
    }
}
