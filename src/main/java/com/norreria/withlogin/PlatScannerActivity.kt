package com.norreria.withlogin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.norreria.withlogin.databinding.ActivityPlatScannerBinding
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads an Indonesian number plate from the back camera and returns it under "PLAT_RESULT" with
 * RESULT_OK. Leaving without a plate returns RESULT_CANCELED.
 */
class PlatScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlatScannerBinding
    private lateinit var cameraProvider: ProcessCameraProvider

    private val recognizer: TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * A single thread runs the analyzer, so frames are processed one at a time in order.
     */
    private val cameraExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /** Set by the first plate found, so the result is delivered and the activity finished once. */
    private val found = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlatScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        startCamera()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.previewView.surfaceProvider)

            val imageAnalyzer = ImageAnalysis.Builder().build().also {
                it.setAnalyzer(cameraExecutor) { imageProxy -> processImageProxy(imageProxy) }
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Every path closes imageProxy, or ImageAnalysis stops delivering frames: at once when there
     * is nothing to read, otherwise in the complete listener after success or failure.
     */
    @androidx.camera.core.ExperimentalGetImage
    private fun processImageProxy(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage == null || found.get()) {
            imageProxy.close()
            return
        }

        try {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            recognizer.process(image)
                .addOnSuccessListener { result ->
                    val plate = findPlate(result.text)
                    if (plate == null) {
                        Log.d("PLAT", "No plate in: ${result.text}")
                    } else if (found.compareAndSet(false, true)) {
                        Log.d("PLAT", "Result: $plate")
                        setResult(RESULT_OK, Intent().putExtra("PLAT_RESULT", plate))
                        cameraProvider.unbindAll()
                        finish()
                    }
                }
                .addOnFailureListener {
                    // A failed frame is skipped; the next frame is tried.
                    Log.e("PLAT", "Text recognition failed", it)
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        } catch (e: Exception) {
            Log.e("PLAT", "Frame could not be processed", e)
            imageProxy.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        recognizer.close()
    }

    companion object {
        /**
         * 1-2 region letters, 1-4 digits, 0-3 suffix letters, with or without spaces between them,
         * any case. The word boundaries keep it from matching inside longer words or numbers.
         */
        private val PLATE = Regex(
            """\b([A-Z]{1,2})\s*(\d{1,4})(?:\s*([A-Z]{1,3}))?\b""",
            RegexOption.IGNORE_CASE
        )

        /**
         * Returns the first plate in [text] as upper case with single spaces ("B 1234 XYZ",
         * "AB 1234" when there is no suffix), or null when there is none.
         */
        private fun findPlate(text: String): String? {
            val match = PLATE.find(text) ?: return null
            val (region, number, suffix) = match.destructured
            return listOf(region, number, suffix)
                .filter { it.isNotEmpty() }
                .joinToString(" ")
                .uppercase(Locale.ROOT)
        }
    }
}
