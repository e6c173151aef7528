package com.norreria.withlogin

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.norreria.withlogin.databinding.ActivityLoggedBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Face attendance: takes one photo with the front camera, embeds the face and asks
 * verify_face.php whether it matches the employee in extra "idemp". Ends with RESULT_OK on a
 * match, RESULT_CANCELED on anything else.
 */
class LoggedActivity : AppCompatActivity() {

    private val TAG = "LoggedActivity"

    private lateinit var binding: ActivityLoggedBinding
    private lateinit var faceNet: FaceNetEmbedder
    private lateinit var faceDetector: FaceDetector

    private var imageCapture: ImageCapture? = null
    private var idemp = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoggedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        faceNet = FaceNetEmbedder(this)

        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .build()

        faceDetector = FaceDetection.getClient(options)

        idemp = intent.getStringExtra("idemp").orEmpty()

        binding.tvMatrixCode.text = "TATAP KAMERA"
        binding.godEyeView.startAnimation()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera { capturePhoto() }
        } else {
            Log.d(TAG, "Meminta izin kamera")
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startCamera(onReady: () -> Unit) {
        binding.tvStatus.text = "Membuka kamera..."
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // Runs on the main thread once the provider is ready, so onReady runs on the UI thread.
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
                }
                imageCapture = ImageCapture.Builder().build()

                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture
                )
                onReady()
            } catch (exc: Exception) {
                Log.e(TAG, "Camera start gagal", exc)
                fail("Gagal memulai kamera!")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("SetTextI18n")
    private fun capturePhoto() {
        val imageCapture = imageCapture ?: return fail("Gagal memulai kamera!")

        val photoFile = File(
            externalCacheDir ?: cacheDir,
            "attd_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(System.currentTimeMillis()) + ".jpg"
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        binding.tvStatus.text = "Mengambil foto..."
        binding.progressBar.visibility = View.VISIBLE

        // Callbacks arrive on the main executor, so the view updates inside them are safe.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Gagal capture: ${exc.message}", exc)
                    fail("Gagal capture: ${exc.message}")
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    Log.d(TAG, "Foto tersimpan: ${photoFile.absolutePath}")
                    detectFace(photoFile, output.savedUri ?: Uri.fromFile(photoFile))
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun detectFace(photoFile: File, uri: Uri) {
        binding.tvStatus.text = "Mendeteksi wajah..."

        val bitmap = ImageUtils.getInstance().getUprightBitmap(photoFile.absolutePath)
        val image = try {
            InputImage.fromFilePath(this, uri)
        } catch (e: Exception) {
            Log.e(TAG, "Foto tidak dapat dibaca", e)
            null
        }
        if (bitmap == null || image == null) {
            return fail("Gagal membaca foto!")
        }

        faceDetector.process(image)
            .addOnSuccessListener { faces ->
                if (faces.isEmpty()) {
                    Log.e(TAG, "Tidak ada wajah terdeteksi")
                    fail("Wajah tidak terdeteksi!")
                    return@addOnSuccessListener
                }

                try {
                    // Same crop as RegisterActivity: the first face, widened on all four sides
                    // by 20% of its width and clamped to the bitmap.
                    val bounds = faces[0].boundingBox
                    val paddingPx = (bounds.width() * 0.2).toInt()
                    val newBounds = Rect(
                        (bounds.left - paddingPx).coerceAtLeast(0),
                        (bounds.top - paddingPx).coerceAtLeast(0),
                        (bounds.right + paddingPx).coerceAtMost(bitmap.width),
                        (bounds.bottom + paddingPx).coerceAtMost(bitmap.height)
                    )
                    val croppedBitmap = Bitmap.createBitmap(
                        bitmap, newBounds.left, newBounds.top, newBounds.width(), newBounds.height()
                    )

                    val faceEmbedding = faceNet.getFaceEmbedding(croppedBitmap)
                    val encoding =
                        faceEmbedding.joinToString(prefix = "[", separator = ",", postfix = "]")

                    verifyFace(photoFile, encoding)
                } catch (e: Exception) {
                    // A face box outside the photo leaves nothing to crop.
                    Log.e(TAG, "Gagal memproses wajah: ${e.message}", e)
                    fail("Gagal memproses wajah!")
                }
            }
            .addOnFailureListener {
                Log.e(TAG, "Gagal deteksi wajah: ${it.message}", it)
                fail("Gagal deteksi wajah!")
            }
    }

    /** Last stored location from the login table, "" for each value that is missing. */
    private fun readLatLng(): Pair<String, String> {
        val db = DatabaseHandler(this).readableDatabase
        try {
            db.rawQuery("SELECT lat, lng FROM login", null).use { cur ->
                if (cur.moveToLast()) {
                    return Pair(cur.getString(0) ?: "", cur.getString(1) ?: "")
                }
            }
        } finally {
            db.close()
        }
        return Pair("", "")
    }

    @SuppressLint("SetTextI18n")
    private fun verifyFace(photoFile: File, encoding: String) {
        binding.tvStatus.text = "Memverifikasi wajah..."

        val (lat, lng) = readLatLng()
        val textType = "text/plain".toMediaTypeOrNull()
        val idempBody = idemp.toRequestBody(textType)
        val encodingBody = encoding.toRequestBody(textType)
        val latBody = lat.toRequestBody(textType)
        val lngBody = lng.toRequestBody(textType)
        val photoPart = MultipartBody.Part.createFormData(
            "photo", photoFile.name, photoFile.asRequestBody("image/jpeg".toMediaType())
        )

        // The call and the body read run off the main thread; the answer is handled on the UI
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.instance.verifyFace(
                    idempBody, photoPart, encodingBody, latBody, lngBody
                )
                val body = if (response.isSuccessful) response.body()?.string() else null
                runOnUiThread {
                    if (response.isSuccessful) {
                        handleAnswer(body.orEmpty())
                    } else {
                        fail("Server error: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error verifyFace: ${e.message}", e)
                runOnUiThread { fail(e.message ?: "Koneksi ke server gagal") }
            }
        }
    }

    /**
     * Reads {"success":true,"match":…,"distance":…,"message":…} or {"success":false,"error":…}.
     * Only success together with match counts as verified.
     */
    @SuppressLint("SetTextI18n")
    private fun handleAnswer(body: String) {
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            Log.e(TAG, "Respon tidak valid: $body", e)
            return fail("Respon server tidak valid")
        }

        if (json.optBoolean("success") && json.optBoolean("match")) {
            Log.d(TAG, "Wajah cocok, distance ${json.optDouble("distance")}")
            binding.tvStatus.text = "Wajah cocok"
            binding.progressBar.visibility = View.GONE
            binding.godEyeView.stopAnimation()
            setResult(RESULT_OK)
            finish()
            return
        }

        val msg = json.optString("error").ifEmpty { json.optString("message") }
            .ifEmpty { "Wajah tidak cocok" }
        fail(msg)
    }

    /** Shows [message] and ends the activity with RESULT_CANCELED. */
    private fun fail(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        binding.tvStatus.text = message
        binding.progressBar.visibility = View.GONE
        binding.godEyeView.stopAnimation()
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Registered as a property initializer so it exists before the activity is started, which
     * registerForActivityResult requires.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d(TAG, "Izin kamera diberikan")
                startCamera { capturePhoto() }
            } else {
                Log.e(TAG, "Izin kamera ditolak")
                fail("Izin kamera diperlukan")
            }
        }

    /**
     * Releases the detector's resources when the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        faceDetector.close()
    }
}
