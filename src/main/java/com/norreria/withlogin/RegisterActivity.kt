/*
 * Registers an employee's face by taking five front-camera photos in a row, each followed by face
 * detection, cropping, embedding and upload. A button press checks the "idemp" extra and starts
 * the camera, or asks for camera permission first. Once the camera is bound, captureNextPhoto
 * saves a JPEG, and ML Kit finds faces in it. The first face is cropped with padding,
 * FaceNetEmbedder turns it into an embedding, and uploadFace sends that with the current capture
 * index. Each accepted upload advances captureCount, shows the next instruction and schedules the
 * next capture. Failed uploads draw on one retry budget shared by the whole session.
 */
package com.norreria.withlogin

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class RegisterActivity : AppCompatActivity() {

    private val TAG = "RegisterActivity"

    private lateinit var previewView: PreviewView
    private lateinit var tvStatus: TextView
    private lateinit var btnRegisterFace: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var faceNet: FaceNetEmbedder
    private lateinit var faceDetector: FaceDetector
    /**
     * Its animation starts with the button press.
     */
    private lateinit var godEyeView: FaceOverlayView

    /**
     * Stays null until startCamera's listener binds the camera; captureNextPhoto stops early while
     * it is null.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Counts uploads the server has accepted, from 0 to 5. It is sent as the ident field and picks
     * the instruction text, so the upload for the first photo carries "0".
     */
    private var captureCount = 0
    /**
     * Counts upload failures across all five captures, because only a successful run's end or a
     * finish stops it. With maxRetry 3, the third failure in a session ends the activity.
     */
    private var retryCount = 0
    private val maxRetry = 3

    /**
     * Index i is the prompt shown before photo i+1. The click handler shows index 0, and
     * uploadFace shows indices 1 to 4 after each accepted upload.
     */
    private val instructions = arrayOf(
        "TATAP KAMERA",
        "MIRINGKAN KEPALA SEDIKIT KE KIRI",
        "MIRINGKAN KEPALA SEDIKIT KE KANAN",
        "TUNDUKAN KEPALA SEDIKIT",
        "ANGKAT KEPALA SEDIKIT"
    )

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        previewView = findViewById(R.id.viewFinder)
        tvStatus = findViewById(R.id.tvStatus)
        btnRegisterFace = findViewById(R.id.btnRegisterFace)
        progressBar = findViewById(R.id.progressBar)
        godEyeView = findViewById(R.id.godEyeView)

        faceNet = FaceNetEmbedder(this)

        // Landmarks are requested, but the code below only reads each face's boundingBox.
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .build()

        faceDetector = FaceDetection.getClient(options)

        // Read once here for the click handler; the permission callback reads the extra again and
        // uses orEmpty.
        val idemp = intent.getStringExtra("idemp")

        btnRegisterFace.setOnClickListener {
            // A null or empty ID blocks the whole session before the camera or the counters are
            // touched.
            if (idemp.isNullOrEmpty()) {
                Toast.makeText(this, "Masukkan ID Employee", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            Log.d(TAG, "Tombol register face ditekan, mulai capture loop")

            val tvMatrix = findViewById<TextView>(R.id.tvMatrixCode)
            tvMatrix.text = "TATAP KAMERA"

            // Only captureCount is reset here, so a new session starts again at ident 0 and at the
            // first instruction.
            captureCount = 0
            startCaptureLoop(idemp)

            // The button stays hidden for the session; each error path and the final success make
            // it visible again.
            btnRegisterFace.visibility = View.GONE
            godEyeView.startAnimation()
        }
    }

    private fun startCaptureLoop(idemp: String) {
        // With permission already granted, the camera starts at once. Otherwise
        // cameraPermissionLauncher's callback starts it and the first capture.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "Izin kamera OK, startCamera dipanggil")
            startCamera { captureNextPhoto(idemp) }
        } else {
            Log.d(TAG, "Meminta izin kamera")
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Waits for the camera provider on the main executor and binds a preview plus a new
     * ImageCapture to this activity's lifecycle. onReady runs only if binding succeeds; when
     * binding throws, no capture starts.
     */
    private fun startCamera(onReady: (() -> Unit)? = null) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            imageCapture = ImageCapture.Builder().build()

            val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

            try {
                Log.d(TAG, "Binding camera ke lifecycle")
                // Releases earlier bindings, so a second press rebinds cleanly instead of stacking
                // use cases.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
                Log.d(TAG, "Camera siap, panggil callback")
                onReady?.invoke()
            } catch (exc: Exception) {
                Log.e(TAG, "Camera start gagal", exc)
                Toast.makeText(this, "Gagal memulai kamera!", Toast.LENGTH_SHORT).show()
            }

        }, ContextCompat.getMainExecutor(this))
    }

    private fun captureNextPhoto(idemp: String) {
        val imageCapture = imageCapture ?: run {
            Log.e(TAG, "imageCapture null, tidak bisa ambil foto")
            return
        }

        // The name has one-second resolution. Successive captures are at least 3 seconds apart
        // because of the delay in uploadFace.
        val photoFile = File(
            externalCacheDir,
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis()) + ".jpg"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        Log.d(TAG, "Mengambil foto ke-${captureCount + 1}")

        // Callbacks run on the main thread, so they can change views and show toasts directly.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Gagal capture: ${exc.message}", exc)
                    Toast.makeText(this@RegisterActivity, "Gagal capture: ${exc.message}", Toast.LENGTH_SHORT).show()
                    progressBar.visibility = View.GONE
                    btnRegisterFace.visibility = View.VISIBLE
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    Log.d(TAG, "Foto tersimpan: ${photoFile.absolutePath}")

                    // Two images come from the same photo. Detection runs on the InputImage read
                    // from savedUri, and its bounds are applied to the bitmap from
                    // getUprightBitmap.
                    val bitmap = ImageUtils.getInstance().getUprightBitmap(photoFile.absolutePath)!!
                    val uri = output.savedUri!!
                    val image = InputImage.fromFilePath(this@RegisterActivity, uri)

                    faceDetector.process(image)
                        .addOnSuccessListener { faces ->
                            if (faces.isEmpty()) {
                                Log.e(TAG, "Tidak ada wajah terdeteksi")
                                Toast.makeText(this@RegisterActivity, "Wajah tidak terdeteksi!", Toast.LENGTH_SHORT).show()
                                progressBar.visibility = View.GONE
                                btnRegisterFace.visibility = View.VISIBLE
                                return@addOnSuccessListener
                            }

                            // With several faces in the photo, only the first one in ML Kit's list
                            // is used.
                            val face = faces[0]
                            val bounds = face.boundingBox
                            // Widen the face box by 20% of its width, clamped to the bitmap
                            val paddingRatio = 0.2
                            val paddingPx = (bounds.width() * paddingRatio).toInt()

                            // Example: bounds (100,120,300,360) on a 320x480 bitmap give padding
                            // 40. That yields left 60, top 80, right 340 clamped to 320 and bottom
                            // 400, so the crop is 260x320.
                            val safeLeft = (bounds.left - paddingPx).coerceAtLeast(0)
                            val safeTop = (bounds.top - paddingPx).coerceAtLeast(0)
                            val safeRight = (bounds.right + paddingPx).coerceAtMost(bitmap.width)
                            val safeBottom = (bounds.bottom + paddingPx).coerceAtMost(bitmap.height)

                            val newBounds = Rect(safeLeft, safeTop, safeRight, safeBottom)

                            // createBitmap needs the region inside the source bitmap, which is why
                            // the edges were clamped above.
                            val croppedBitmap = Bitmap.createBitmap(
                                bitmap,
                                newBounds.left,
                                newBounds.top,
                                newBounds.width(),
                                newBounds.height()
                            )

                            val faceEmbedding = faceNet.getFaceEmbedding(croppedBitmap)
                            // Serialised as text like "[0.12,-0.03,...]" so it can travel as a
                            // plain-text form part.
                            val encoding = faceEmbedding.joinToString(prefix = "[", separator = ",", postfix = "]")

                            Log.d(TAG, "Embedding berhasil dibuat, panggil uploadFace")

                            // Detection and embedding run in this listener; the network call is
                            // moved off the main thread inside uploadFace.
                            uploadFace(idemp, encoding)
                        }
                        .addOnFailureListener {
                            Log.e(TAG, "Gagal deteksi wajah: ${it.message}", it)
                            Toast.makeText(this@RegisterActivity, "Gagal deteksi wajah!", Toast.LENGTH_SHORT).show()
                            // A detection failure also ends the session and shows the button
                            // again.
                            progressBar.visibility = View.GONE
                            btnRegisterFace.visibility = View.VISIBLE
                        }
                }
            })
    }

    /**
     * Sends the ID, the ident (captureCount before its increment, so 0 to 4) and the encoding as
     * three text/plain parts. The reply then drives either the next capture or
     * handleUploadFailure.
     */
    private fun uploadFace(idemp: String, encoding: String) {
        Log.d(TAG, "Mulai uploadFace untuk $idemp (attempt ke-${retryCount + 1})")

        val idempBody = idemp.toRequestBody("text/plain".toMediaTypeOrNull())
        val encodingBody = encoding.toRequestBody("text/plain".toMediaTypeOrNull())
        val identBody = captureCount.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        // The request runs on the IO dispatcher; every view change goes back through
        // runOnUiThread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.instance.registerFace(
                    idempBody,
                    identBody,
                    encodingBody
                )
                runOnUiThread {
                    if (response.isSuccessful) {
                        val body = response.body()
                        // Success needs both an HTTP 2xx reply and success == true in the body. A
                        // 2xx reply with any other body counts as a failure.
                        if (body?.success == true) {
                            captureCount++
                            progressBar.progress = captureCount
                            tvStatus.text = "Encoding ke-$captureCount berhasil diupload"

                            // After the fifth accepted upload captureCount is 5, so the else
                            // branch finishes the activity. The guard also keeps
                            // instructions[captureCount] within indices 1 to 4.
                            if (captureCount < 5) {
                                val tvMatrix = findViewById<TextView>(R.id.tvMatrixCode)
                                tvMatrix.text = instructions[captureCount]

                                // The 3-second pause gives the user time to follow the new
                                // instruction before the next photo.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    captureNextPhoto(idemp)
                                }, 3000)
                            }
                            else {
                                progressBar.visibility = View.GONE
                                btnRegisterFace.visibility = View.VISIBLE
                                Toast.makeText(this@RegisterActivity, "Registrasi wajah selesai", Toast.LENGTH_SHORT).show()
                                finish()
                            }
                        } else {
                            // A null body or a null error field falls back to the default text.
                            val msg = body?.error ?: "Upload gagal!"
                            Toast.makeText(this@RegisterActivity, msg, Toast.LENGTH_SHORT).show()
                            handleUploadFailure(idemp, encoding)
                        }
                    } else {
                        Toast.makeText(this@RegisterActivity, "Server error: ${response.code()}", Toast.LENGTH_SHORT).show()
                        handleUploadFailure(idemp, encoding)
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error uploadFace: ${e.message}", e)
                runOnUiThread {
                    Toast.makeText(this@RegisterActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    handleUploadFailure(idemp, encoding)
                }
            }
        }
    }

    /**
     * Retries resend the same encoding and the same ident after 2 seconds. Trace: failures 1 and 2
     * retry, and failure 3 closes the activity. Since the count spans the session, one failure on
     * photo 2 and two on photo 4 also end it.
     */
    private fun handleUploadFailure(idemp: String, encoding: String) {
        retryCount++
        if (retryCount < maxRetry) {
            Toast.makeText(this, "Upload gagal, coba lagi... ($retryCount/$maxRetry)", Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed({
                uploadFace(idemp, encoding)
            }, 2000)
        } else {
            Toast.makeText(this, "Registrasi gagal, tidak terhubung ke database", Toast.LENGTH_LONG).show()
            progressBar.visibility = View.GONE
            btnRegisterFace.visibility = View.VISIBLE
            finish()
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it is started, as registerForActivityResult requires.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d(TAG, "Izin kamera diberikan")
                startCamera { captureNextPhoto(intent.getStringExtra("idemp").orEmpty()) }
            } else {
                Log.e(TAG, "Izin kamera ditolak")
                Toast.makeText(this, "Izin kamera diperlukan", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ML Kit detector made in onCreate.
        faceDetector.close()
    }
}
