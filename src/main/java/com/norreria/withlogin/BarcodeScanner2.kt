/*
 * Shows the back camera and hands each analysis frame to an ML Kit barcode scanner, returning the
 * first decoded value to the activity that started it. onCreate sets the layout, then startCamera
 * waits for the camera provider before binding preview and analysis to this activity's lifecycle.
 * Frames are analyzed on one background thread. A success with a raw value returns it under
 * "QR_RES" with RESULT_OK, and a scanner failure returns its message under "QR_ERROR" with
 * RESULT_CANCELED. In both cases the camera is unbound and the activity finishes.
 */
package com.norreria.withlogin

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BarcodeScanner2 : AppCompatActivity() {

    private lateinit var previewView: PreviewView
    /**
     * Assigned inside the provider listener; the scanner callbacks use it only after binding,
     * which is when frames start arriving.
     */
    private lateinit var cameraProvider: ProcessCameraProvider

    private val scanner: BarcodeScanner = BarcodeScanning.getClient()
    /**
     * A single thread means analysis callbacks run one at a time and off the main thread. It is
     * shut down in onDestroy.
     */
    private val cameraExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner2)

        previewView = findViewById(R.id.previewView)
        startCamera()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the provider future completes, so get()
        // returns without blocking.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)

            val imageAnalyzer = ImageAnalysis.Builder().build().also {
                it.setAnalyzer(cameraExecutor) { imageProxy -> processImageProxy(imageProxy) }
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            // Clears any use cases bound earlier so that binding preview and analysis again does
            // not conflict.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Needed because reading imageProxy.image is an experimental CameraX API.
     */
    @androidx.camera.core.ExperimentalGetImage
    private fun processImageProxy(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // The proxy must be closed even when there is no image, otherwise the analyzer receives no
        // further frames.
        if (mediaImage == null) {
            imageProxy.close()
            return
        }

        val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isEmpty()) {
                    Log.d("SCAN", "No barcode detected")
                }
                // setResult runs for every barcode with a raw value, so when one frame holds
                // several, the caller receives the last one in the list.
                for (barcode in barcodes) {
                    barcode.rawValue?.let {
                        Log.d("SCAN", "Result: $it")
                        val intent = Intent()
                        intent.putExtra("QR_RES", it)
                        setResult(RESULT_OK, intent)
                        cameraProvider.unbindAll()
                        finish()
                    }
                }
            }
            .addOnFailureListener {
                Log.e("SCAN", "Error: ", it)
                val intent = Intent()
                intent.putExtra("QR_ERROR", it.message ?: "Unknown error")
                setResult(RESULT_CANCELED, intent)
                cameraProvider.unbindAll()
                finish()
            }
            .addOnCompleteListener {
                // Closing the frame in the complete listener releases it after success or failure,
                // once ML Kit has finished reading the media image.
                imageProxy.close()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread and releases the ML Kit detector.
        cameraExecutor.shutdown()
        scanner.close()
    }
}
