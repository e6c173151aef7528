/*
 * Robolectric tests run the QR scanner, plate scanner, face registration and face attendance
 * activities against pictures the test draws itself. scene writes a PNG, plus an optional text
 * file of what the picture says, into a temporary folder and points the camera.scene system
 * property at it. The After hook clears that property so no picture leaks into another test.
 * runStarted takes the activity MainActivity started for result, drives it until it finishes, and
 * hands its result back. Each test then checks the JavaScript loaded in MainActivity's WebView,
 * toasts, dialogs and the face encodings BackendStandIn holds.
 */
package com.norreria.withlogin

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.norreria.withlogin.backend.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class ScanAndFaceTest {
    /**
     * JUnit deletes this folder after each test, along with every scene file written to it.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test so a scene set by one test is never seen by the next.
     */
    @After fun clearScene() { System.clearProperty("camera.scene") }

    /** Makes the 640x480 picture the camera sees (white ground), with [text] as what is written in it. */
    private fun scene(name: String, text: String? = null, draw: Canvas.(Bitmap) -> Unit) {
        // The drawing lambda also receives the bitmap so it can set single pixels, as the QR scene
        // does.
        val bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply { drawColor(Color.WHITE); draw(bmp) }
        val f = File(tmp.root, "$name.png")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The text file shares the picture's base name and is written only when text is given.
        text?.let { File(tmp.root, "$name.txt").writeText(it) }
        System.setProperty("camera.scene", f.path)
    }

    private fun myFace() = scene("me") {
        // A skin-toned oval with two dark eyes at y 200 and a mouth bar below them.
        val p = Paint().apply { color = Color.rgb(230, 180, 140) }
        drawOval(220f, 100f, 420f, 400f, p)
        p.color = Color.rgb(40, 30, 30)
        drawCircle(280f, 200f, 18f, p); drawCircle(360f, 200f, 18f, p)
        drawRect(270f, 320f, 370f, 340f, p)
    }

    /** The same face as a phone saves it: the pixels turned a quarter left, an EXIF tag to turn them back. */
    private fun myFaceTagged() {
        myFace()
        val upright = BitmapFactory.decodeFile(System.getProperty("camera.scene"))
        val f = File(tmp.root, "me-tagged.jpg")
        f.outputStream().use {
            // Turning the upright picture -90 degrees makes the 640x480 image 480x640; the tag of
            // 90 degrees tells readers to turn it back.
            Bitmap.createBitmap(upright, 0, 0, 640, 480, Matrix().apply { postRotate(-90f) }, true)
                .compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        // saveAttributes rewrites the file with the orientation tag.
        ExifInterface(f).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        System.setProperty("camera.scene", f.path)
    }

    /** Runs the activity [main] started last until it finishes and hands its result back to [main]. */
    private fun <T : Activity> runStarted(main: MainActivity, cls: Class<T>, act: (T) -> Unit = {}, tick: (T) -> Unit = {}) {
        // Taking the started activity removes it from the shadow, and the class check fails if
        // MainActivity launched anything else.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component?.className)
        // Built from the same intent so the started activity receives its extras.
        val c = Robolectric.buildActivity(cls, started.intent).setup()
        act(c.get())
        // Each round advances the main looper 250 ms and samples the UI through tick, stopping
        // once the activity is finishing.
        waitFor(cls.simpleName, 30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); tick(c.get()); c.get().isFinishing
        }
        // The shadow's result code and intent are passed back so MainActivity's result handler
        // runs as on a device.
        shadowOf(main).receiveResult(started.intent, shadowOf(c.get()).resultCode, shadowOf(c.get()).resultIntent)
        c.pause().stop().destroy()
    }

    /** Lets the scanner look at some frames, then the user backs out. */
    private fun leave(a: ComponentActivity) {
        // Five 100 ms pauses with idling let the scanner see some frames before the back press.
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        a.onBackPressedDispatcher.onBackPressed()
    }

    private fun bridge(main: MainActivity) = WebAppInterface(main, main.webView)
    private fun Activity.click() = findViewById<Button>(R.id.btnRegisterFace).performClick()

    @Test
    fun qrScanSendsTheDecodedCodeToThePage() {
        scene("qr") { bmp ->
            val m = QRCodeWriter().encode("INV-0042", BarcodeFormat.QR_CODE, 300, 300)
            // The 300x300 code is drawn at offset (170, 90), so it ends at (470, 390), inside the
            // 640x480 scene.
            for (x in 0 until m.width) for (y in 0 until m.height) if (m[x, y]) bmp.setPixel(170 + x, 90 + y, Color.BLACK)
        }
        val main = launchMain()
        bridge(main).scanQR("x")
        runStarted(main, BarcodeScanner2::class.java)
        assertEquals("javascript:sendqr('INV-0042', 'x')", main.webView.lastUrl())
        bridge(main).scanQR("bpkbleasing")
        runStarted(main, BarcodeScanner2::class.java)
        // A tag of bpkbleasing switches the script from sendqr to sendqrbpkbl; other tags use
        // sendqr.
        assertEquals("javascript:sendqrbpkbl('INV-0042', 'bpkbleasing')", main.webView.lastUrl())
    }

    @Test
    fun qrScanLeftWithoutACodeShowsScannerError() {
        val main = launchMain()
        val before = main.webView.lastUrl()
        bridge(main).scanQR("x")
        runStarted(main, BarcodeScanner2::class.java, act = ::leave)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Scanner Error", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Error: Barcode tidak terbaca"))
        // Leaving without a code shows the error dialog in MainActivity and loads nothing.
        assertEquals(before, main.webView.lastUrl())
    }

    @Test
    fun plateScanSendsThePlateAndNothingReadToasts() {
        val main = launchMain()
        scene("plate", "jalan b 1234 xyz") {}
        bridge(main).scanNopol("y")
        runStarted(main, PlatScannerActivity::class.java)
        // The plate is picked out of the text and upper-cased: "jalan b 1234 xyz" gives "B 1234
        // XYZ".
        assertEquals("javascript:sendqr('B 1234 XYZ', 'y')", main.webView.lastUrl())
        scene("street", "jalan raya 12345 km") {}
        bridge(main).scanNopol("y")
        runStarted(main, PlatScannerActivity::class.java, act = ::leave)
        assertEquals("Nopol tidak terbaca", ShadowToast.getTextOfLatestToast())
        // Text with no plate only toasts; the page keeps the previous result.
        assertEquals("javascript:sendqr('B 1234 XYZ', 'y')", main.webView.lastUrl())
    }

    @Test
    fun registeredFaceIsRecognisedAtAttendance() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Attendance needs a location, so a last known fix is set before launch.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = System.currentTimeMillis() })
        val main = launchMain()
        val logged = mutableListOf<String>()
        val okhttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        // Captures every message logged through the okhttp3.OkHttpClient logger, to check later
        // that request bodies are not logged.
        val handler = object : Handler() {
            override fun publish(r: LogRecord) { logged += r.message }
            override fun flush() {}
            override fun close() {}
        }
        okhttpLog.addHandler(handler)
        // Registering from the EXIF-tagged picture checks that the rotation tag is applied before
        // faces are read.
        myFaceTagged()
        bridge(main).registrasi(main.defID)
        val seen = mutableListOf<String>()
        // After the click the camera permission is granted, and the result callback is called by
        // hand so registration carries on.
        runStarted(main, RegisterActivity::class.java, act = {
            it.click()
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            it.onRequestPermissionsResult(shadowOf(it).lastRequestedPermission.requestCode,
                arrayOf(Manifest.permission.CAMERA), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        }, tick = {
            val t = it.findViewById<TextView>(R.id.tvMatrixCode).text.toString()
            if (seen.lastOrNull() != t) seen += t
        })
        assertEquals(listOf("TATAP KAMERA", "MIRINGKAN KEPALA SEDIKIT KE KIRI", "MIRINGKAN KEPALA SEDIKIT KE KANAN",
            "TUNDUKAN KEPALA SEDIKIT", "ANGKAT KEPALA SEDIKIT"), seen)
        assertTrue(main.webView.lastUrl()!!.matches(Regex("javascript:loadbody\\(`regist\\.php\\?id=\\d+`\\)")))
        // One encoding is stored per pose, keyed 0 to 4.
        assertEquals(setOf("0", "1", "2", "3", "4"), BackendStandIn.encodings(main.defID).keys)
        okhttpLog.removeHandler(handler)
        // The handler is removed before asserting. A non-empty log shows logging was active, and
        // none of its lines holds the encoding or success fields.
        assertTrue("no bodies in the log", logged.isNotEmpty() && logged.none { "encoding" in it || "success" in it })

        // Both the upright and the tagged picture must be recognised as the registered face.
        for (face in listOf(::myFace, ::myFaceTagged)) {
            face()
            bridge(main).attd()
            runStarted(main, LoggedActivity::class.java)
            assertEquals("javascript: loadabsenb(1)", main.webView.lastUrl())
        }
        scene("other") {
            drawPath(Path().apply { moveTo(220f, 100f); lineTo(420f, 100f); lineTo(320f, 400f) }, Paint().apply { color = Color.rgb(60, 60, 120) })
        }
        bridge(main).attd()
        runStarted(main, LoggedActivity::class.java)
        // A triangle with no face features is rejected with 0.
        assertEquals("javascript: loadabsenb(0)", main.webView.lastUrl())
    }

    @Test
    fun registrationNeedsAnIdAndGivesUpAfterThreeRefusedUploads() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = launchMain()
        myFace()
        bridge(main).registrasi("")
        // Built directly rather than through runStarted because the activity must stay open.
        val noId = Robolectric.buildActivity(RegisterActivity::class.java,
            shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        noId.click()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("Masukkan ID Employee", ShadowToast.getTextOfLatestToast())
        assertFalse(noId.isFinishing)

        // A blank ID passes the empty check, but the uploads are refused: retry toast 2/3 appears,
        // 3/3 never does, and the final toast reports failure.
        bridge(main).registrasi(" ")
        runStarted(main, RegisterActivity::class.java, act = { it.click() })
        assertTrue(ShadowToast.showedToast("Upload gagal, coba lagi... (2/3)"))
        assertFalse(ShadowToast.showedToast("Upload gagal, coba lagi... (3/3)"))
        assertEquals("Registrasi gagal, tidak terhubung ke database", ShadowToast.getTextOfLatestToast())
    }
}
