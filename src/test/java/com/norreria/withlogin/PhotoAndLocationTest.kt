/*
 * Robolectric tests follow the bridge's photo and location calls through to their results. Each
 * photo call starts the cropper, the test answers with a crop of a made-up blue photo, and the
 * activity compresses, sometimes watermarks, and uploads the image to BackendStandIn before
 * loading a page or JavaScript call. Location tests feed fixes through the shadow LocationManager.
 * They check both the URL or script the WebView loads and the lat and lng saved in the login
 * table. Calls that need confirmation, such as the map disclaimer and the WhatsApp receipt, are
 * answered by clicking buttons on the latest alert dialog.
 */
package com.norreria.withlogin

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.Uri
import android.os.Looper
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.norreria.withlogin.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PhotoAndLocationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The colour of the fake photo. isBlue accepts a summed channel difference below 30, so JPEG
     * noise still counts as blue while a watermark pixel does not.
     */
    private val blue = Color.rgb(20, 60, 160)
    /**
     * The four address parts plus "Indonesia" are joined with ", ", and spaces and commas are
     * encoded as %20 and %2C.
     */
    private val maps = "https://www.google.com/maps/search/?api=1&query=" +
        "Jl%20Merdeka%201%2C%20Sukamaju%2C%20Coblong%2C%20Bandung%2C%20Indonesia"

    private fun bridge(a: MainActivity) = WebAppInterface(a, a.webView)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun lm(c: Context) = shadowOf(c.getSystemService(LocationManager::class.java))
    private fun fix(lat: Double, lng: Double) =
        Location(GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.nanoTime() }
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Reads lat and lng of the first login row as strings; it expects at least one row.
     */
    private fun stored(a: MainActivity) = a.dbase.readableDatabase.rawQuery("SELECT lat, lng FROM login", null)
        .use { it.moveToFirst(); listOf(it.getString(0), it.getString(1)) }

    /** Checks the cropper the bridge launched (camera, gallery too?) and answers it with a 1600x1200 blue photo. */
    private fun crop(a: MainActivity, gallery: Boolean) {
        // Takes and removes the next activity started for result, so each crop call answers
        // exactly one launch.
        val sent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(CropImageActivity::class.java.name, sent.component?.className)
        val o = sent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!
            .getParcelable<CropImageOptions>(CropImage.CROP_IMAGE_EXTRA_OPTIONS)!!
        // The camera is always offered; the gallery only when the call allows it.
        assertEquals(listOf(true, gallery), listOf(o.imageSourceIncludeCamera, o.imageSourceIncludeGallery))
        val f = File.createTempFile("shot", ".png", app.cacheDir)
        f.outputStream().use {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(blue) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val r = Rect(0, 0, 1600, 1200)
        // A result covering the whole 1600x1200 picture, with no rotation and sample size 1,
        // pointing at the same file for both URIs.
        val res = CropImage.ActivityResult(Uri.fromFile(f), Uri.fromFile(f), null,
            floatArrayOf(0f, 0f, 1600f, 0f, 1600f, 1200f, 0f, 1200f), r, 0, r, 1)
        // The result is delivered through the shadow so the activity's own result callback runs.
        shadowOf(a).receiveResult(sent, RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, res))
    }

    private fun page(a: MainActivity, url: String): BackendStandIn.Upload {
        waitFor(url) { a.webView.lastUrl() == url }
        // Assumes the upload is recorded before the page loads, so the newest upload belongs to
        // this call.
        return BackendStandIn.uploads().last()
    }

    private fun image(u: BackendStandIn.Upload) = BitmapFactory.decodeByteArray(u.bytes, 0, u.bytes.size)
    private fun isBlue(c: Int) =
        abs(Color.red(c) - 20) + abs(Color.green(c) - 60) + abs(Color.blue(c) - 160) < 30

    private fun launchAt(lat: Double, lng: Double): MainActivity {
        grant()
        // The location is set before launch so that start-up stores it; the wait holds until the
        // login row contains it.
        lm(app).setLastKnownLocation(GPS_PROVIDER, fix(lat, lng))
        return launchMain().also { waitFor("location stored") { stored(it) == listOf("$lat", "$lng") } }
    }

    private fun click(button: Int) {
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // Clears any running animation on the dialog window before clicking, then idles so the
        // button's handler finishes.
        d.window!!.decorView.clearAnimation()
        d.getButton(button).performClick()
        idle()
    }

    @Test
    fun photosAreCompressedWatermarkedWhereNeededUploadedAndHandedToThePage() {
        val a = launchAt(-6.2, 106.8)
        bridge(a).fotoKanvasing("8")
        // A cancelled crop must upload nothing and leave the bridge ready for the next call.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, RESULT_CANCELED, null)
        bridge(a).poolFoto("7")
        crop(a, gallery = true)
        var up = page(a, "javascript:loadGambar('7')")
        assertEquals("/android/b_upload_pool.php" to "7", up.path to up.params["idsales"])
        var img = image(up)
        // 1600x1200 is scaled by 0.8 to 1280x960, keeping the aspect ratio.
        assertEquals(1280 to 960, img.width to img.height)
        // The bottom-left pixel stays blue, so the pool photo has no watermark there.
        assertTrue(isBlue(img.getPixel(5, 955)))
        bridge(a).fotoEmp("12")
        crop(a, gallery = true)
        assertEquals("/android/a_upload_emp.php", page(a, "${a.defUrl}?page=akun").path)

        bridge(a).fotoBastStnk("9")
        crop(a, gallery = false)
        waitFor("stnk") { a.webView.lastUrl()!!.startsWith("javascript:loadFotoSTNK") }
        up = BackendStandIn.uploads().last()
        // The STNK script receives the uploaded file's URL.
        assertEquals("javascript:loadFotoSTNK('${up.url}')", a.webView.lastUrl())
        assertEquals("/android/b_upload_stnk.php" to "9", up.path to up.params["idsales"])
        img = image(up)
        // The STNK photo is watermarked along the bottom but not at the top-left.
        assertTrue(isBlue(img.getPixel(5, 5)))
        assertFalse(isBlue(img.getPixel(5, 955)))

        bridge(a).fotoAbsenA()
        crop(a, gallery = false)
        // The absen photo is sent with nosin set to the device ID, and afterwards setabsen opens
        // with the stored coordinates.
        up = page(a, "${a.defUrl}?page=setabsen&lat=-6.2&lng=106.8")
        assertEquals("/android/a_upload_absen.php" to a.defID, up.path to up.params["nosin"])
    }

    @Test
    fun updateBstkSrcNoStoredLocationAndAnAnswerWithoutItsKey() {
        val a = launchMain()
        // src is matched case-sensitively: "STNK" is sent as STNK, "stnk" falls to BPKB, and ids
        // 30, 31 and 32 name each round.
        listOf("STNK" to "STNK", "stnk" to "BPKB", "BPKB" to "BPKB").forEachIndexed { n, (src, want) ->
            bridge(a).fotoUpdateBSTK(src, "3$n")
            crop(a, gallery = false)
            assertEquals(want, page(a, "javascript:loadGambarBSTK('3$n')").params["src"])
        }
        // No location stored yet: the watermarked photo is still uploaded.
        bridge(a).fotoKanvasing("8")
        crop(a, gallery = false)
        assertEquals("/android/b_upload_kanvasing.php", page(a, "javascript:loadfotokanv('8')").path)
        // b_upload_drv.php answers {"status":"ok"}, without the idsales the pool page needs.
        bridge(a).poolFoto("7")
        // Assigned between poolFoto and the crop result, so the upload goes to the driver
        // endpoint.
        a.ROOT_URL_ACTION = "${a.ROOT_URL_DRV}?idsales=7"
        crop(a, gallery = true)
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Gambar gagal diupload" }
        // After the failure nothing new is loaded, and the last script is still the kanvasing one.
        assertEquals("javascript:loadfotokanv('8')", a.webView.lastUrl())
    }

    @Test
    fun ceklokStoresTheLastLocationAndSerahterimaSendsTheCurrentOne() {
        val a = launchMain()
        grant()
        lm(a).setLastKnownLocation(GPS_PROVIDER, fix(-6.9, 107.6))
        bridge(a).ceklok()
        // ceklok sends the last known fix to startabsen as quoted strings and also stores it.
        waitFor("startabsen") { a.webView.lastUrl() == "javascript:startabsen('-6.9', '107.6')" }
        assertEquals(listOf("-6.9", "107.6"), stored(a))
        lm(a).setLastKnownLocation(GPS_PROVIDER, fix(-7.0, 107.7))
        // serahterima uses the current last known fix, -7.0 and 107.7, not the stored one.
        bridge(a).serahterima("5")
        waitFor("bast") { a.webView.lastUrl() == "${a.defUrl}?page=bast&idsales=5&lat=-7.0&lng=107.7" }
    }

    @Test
    fun withoutALastLocationCeklokTakesOneFreshFixThenStops() {
        val a = launchMain()
        grant()
        // With no last known location, ceklok has to wait for a fresh fix.
        bridge(a).ceklok()
        idle()
        lm(a).simulateLocation(fix(-7.25, 112.75))
        waitFor("startabsen") { a.webView.lastUrl() == "javascript:startabsen('-7.25', '112.75')" }
        assertEquals(listOf("-7.25", "112.75"), stored(a))
        // A later fix changes neither the page nor the stored row, so updates stopped after the
        // first.
        lm(a).simulateLocation(fix(-8.0, 110.0))
        idle()
        assertEquals("javascript:startabsen('-7.25', '112.75')", a.webView.lastUrl())
        assertEquals(listOf("-7.25", "112.75"), stored(a))
    }

    @Test
    fun bukamapShowsTheDisclaimerThenOpensGoogleMaps() {
        val a = launchMain()
        bridge(a).bukamap("Jl Merdeka 1", "Sukamaju", "Coblong", "Bandung")
        assertEquals("⚠️ Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        click(BUTTON_POSITIVE)
        val i = shadowOf(a).nextStartedActivity
        // The first attempt targets the Maps app package.
        assertEquals(listOf(Intent.ACTION_VIEW, maps, "com.google.android.apps.maps"), listOf(i.action, i.dataString, i.`package`))
    }

    @Test
    fun withoutTheMapsAppTheSearchOpensInABrowser() {
        val a = launchMain()
        // With checkActivities on, an intent that matches no activity cannot start, so the Maps
        // intent fails. Only the browser registered here handles https VIEW.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
            })
        }
        bridge(a).bukamap("Jl Merdeka 1", "Sukamaju", "Coblong", "Bandung")
        click(BUTTON_POSITIVE)
        val i = shadowOf(a).nextStartedActivity
        // The fallback intent has the same URL but no package.
        assertEquals(listOf(Intent.ACTION_VIEW, maps, null), listOf(i.action, i.dataString, i.`package`))
    }

    @Test
    fun whatsappReceiptIsSentOnlyOnYes() {
        val a = launchMain()
        val shown = a.webView.lastUrl()
        bridge(a).kirimwaSTNK("13")
        click(BUTTON_NEGATIVE)
        // Declining loads nothing.
        assertEquals(shown, a.webView.lastUrl())
        bridge(a).kirimwaBPKB("12")
        click(BUTTON_POSITIVE)
        assertEquals("javascript:sendwabpkb(12)", a.webView.lastUrl())
        bridge(a).kirimwaSTNK("13")
        click(BUTTON_POSITIVE)
        // Both the STNK and BPKB calls end in the same sendwabpkb script, with the id unquoted.
        assertEquals("javascript:sendwabpkb(13)", a.webView.lastUrl())
    }
}
