/*
 * Turns a face bitmap into a 128-value embedding with the TensorFlow Lite model stored in the
 * facenet.tflite asset. The model is loaded once in init. getFaceEmbedding then scales the bitmap
 * to 160×160, packs it as normalized RGB floats through preprocess, runs the interpreter, and
 * rescales the output to unit length with l2Normalize.
 */
package com.norreria.withlogin

import android.content.Context
import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt
import org.tensorflow.lite.Interpreter

class FaceNetEmbedder(context: Context) {

    private lateinit var interpreter: Interpreter

    init {

        // Load TFLite model into a direct buffer
        val modelBytes = context.assets.open("facenet.tflite").use { it.readBytes() }

        // The Interpreter takes a direct buffer in native byte order. rewind resets the position
        // to 0 so the model is read from its first byte.
        val buffer =
            ByteBuffer.allocateDirect(modelBytes.size)

        buffer.order(ByteOrder.nativeOrder())
        buffer.put(modelBytes)
        buffer.rewind()

        interpreter = Interpreter(buffer)
    }

    fun getFaceEmbedding(bitmap: Bitmap): FloatArray {

        // Must match the model's input width and height. The output array below must likewise
        // match its [1][128] output shape.
        val inputSize = 160

        val input = preprocess(bitmap, inputSize)

        val output =
            Array(1) { FloatArray(128) }

        interpreter.run(input, output)

        return l2Normalize(output[0])
    }

    private fun preprocess(
        bitmap: Bitmap,
        size: Int
    ): ByteBuffer {

        val resized =
            Bitmap.createScaledBitmap(
                bitmap,
                size,
                size,
                true
            )

        // Four bytes per float times three channels: 160×160×3×4 = 307,200 bytes, written row by
        // row with R, G, B for each pixel.
        val buffer =
            ByteBuffer.allocateDirect(
                4 * size * size * 3
            )

        buffer.order(ByteOrder.nativeOrder())

        for (y in 0 until size) {
            for (x in 0 until size) {

                val pixel =
                    resized.getPixel(x, y)

                val r =
                    ((pixel shr 16) and 0xFF)

                val g =
                    ((pixel shr 8) and 0xFF)

                val b =
                    (pixel and 0xFF)

                // Maps 0..255 to about -0.996..0.996. For example, 0 gives -127.5/128 ≈ -0.996 and
                // 255 gives 127.5/128 ≈ 0.996.
                buffer.putFloat(
                    (r - 127.5f) / 128f
                )

                buffer.putFloat(
                    (g - 127.5f) / 128f
                )

                buffer.putFloat(
                    (b - 127.5f) / 128f
                )
            }
        }

        // Resets the position after filling so the interpreter reads the input from the start.
        buffer.rewind()

        return buffer
    }

    private fun l2Normalize(
        embedding: FloatArray
    ): FloatArray {

        // For example, [3, 4] has norm 5 and becomes [0.6, 0.8]. An all-zero output makes the norm
        // 0, and every element becomes NaN.
        var sum = 0f

        for (v in embedding) {
            sum += v * v
        }

        val norm =
            sqrt(sum)

        return FloatArray(embedding.size) {
            embedding[it] / norm
        }
    }
}
