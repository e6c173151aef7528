/*
 * Robolectric tests cover MainActivity's drawer header and badges, its back-button rules, and how
 * its WebView client routes links and load errors. Results are judged by the URL the WebView last
 * loaded, started intents, dialogs and toasts. The helpers at the top act on the activity
 * directly. open loads a URL, adds it to the shadow history and fires onPageFinished so the client
 * treats it as a finished page. link and error call the client's callbacks with a hand-built
 * WebResourceRequest. Account data comes from BackendStandIn, and waitFor is used wherever a
 * result arrives after the call that causes it.
 */
package com.norreria.withlogin

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.*
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.norreria.withlogin.backend.BackendStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerAndLinksTest {
    private fun nav(a: MainActivity) = a.findViewById<NavigationView>(R.id.navigation_menu)
    /**
     * Reads the text of a TextView inside the first header view of the navigation menu.
     */
    private fun head(a: MainActivity, id: Int) = nav(a).getHeaderView(0).findViewById<TextView>(id).text.toString()
    private fun openDrawer(a: MainActivity) {
        // The drawer opens without animation, and the looper is idled so that any open listener
        // has run before the test asserts.
        a.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The cast fails if the activity installs a client of any other class.
     */
    private fun client(a: MainActivity) = shadowOf(a.webView).webViewClient as MainWebViewClient
    private fun open(a: MainActivity, url: String) {
        // The order matters: loadUrl sets lastUrl, pushEntryToHistory gives the shadow WebView a
        // back-history entry, and then the client is told the page finished, as it would be on a
        // device.
        a.webView.loadUrl(url)
        shadowOf(a.webView).pushEntryToHistory(url)
        client(a).onPageFinished(a.webView, url)
    }
    private fun back(a: MainActivity) = a.onBackPressedDispatcher.onBackPressed()
    /**
     * True only when the latest alert dialog carries exactly this title.
     */
    private fun exitShown() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "Keluar Aplikasi"
    /**
     * Builds the home URL from the activity's own defUrl, defID, token and vName, so it follows
     * whatever those fields hold.
     */
    private fun home(a: MainActivity) = "${a.defUrl}?page=home&defid=${a.defID}&keyapi=${a.token}&ver=${a.vName}"
    /**
     * A minimal GET request with no headers; main picks isForMainFrame so error can also simulate
     * a failing subresource.
     */
    private fun req(u: String, main: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    /**
     * The returned boolean is the client's answer; true means the client handled the URL itself.
     */
    private fun link(a: MainActivity, u: String) = client(a).shouldOverrideUrlLoading(a.webView, req(u))
    private fun error(a: MainActivity, u: String, code: Int, main: Boolean = true) {
        // about:blank is loaded first, so if lastUrl is still about:blank afterwards the client
        // ignored the error.
        a.webView.loadUrl("about:blank")
        client(a).onReceivedError(a.webView, req(u, main), object : WebResourceError() {
            override fun getErrorCode() = code
            override fun getDescription() = "e"
        })
    }
    /**
     * Throws NoSuchElementException if the accounts hold no user named sari.
     */
    private val sari get() = BackendStandIn.accounts().first { it.user == "sari" }

    @Test
    fun headerShowsTheUserInfo() {
        val a = launchMain("sari")
        waitFor("header") { head(a, R.id.textView1) == sari.nama }
        assertEquals(sari.jabatan, head(a, R.id.textView2))
        val img = nav(a).getHeaderView(0).findViewById<ImageView>(R.id.imageView)
        // The launcher icon is the default image; the photo check passes only once the header
        // image differs from it.
        val icon = (ContextCompat.getDrawable(a, R.drawable.ic_launcher_foreground) as BitmapDrawable).bitmap
        waitFor("photo") { (img.drawable as? BitmapDrawable)?.bitmap?.sameAs(icon) == false }
        assertTrue(a.firstHead)
    }

    @Test
    fun headerReplyWithoutKeysChangesNothingAndDrawerAsksAgain() {
        val a = launchMain()
        // One hundred rounds of idling plus 10 ms sleeps give background work about a second. A
        // reply without the keys should leave the defaults as they are, so there is no change to
        // wait for.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals("Norreria", head(a, R.id.textView1))
        assertEquals("Field Sales", head(a, R.id.textView2))
        assertFalse(a.firstHead)
        // Only the backend login changes here, so opening the drawer is the only thing that can
        // fetch the header again.
        BackendStandIn.login(a.defID, sari.user, sari.password)
        openDrawer(a)
        waitFor("header after drawer open") { head(a, R.id.textView1) == sari.nama }
    }

    @Test
    fun drawerShowsUploadCountsAsBadges() {
        val a = launchMain("sari")
        // Two images are uploaded straight to the pool endpoint for idsales 7, and each request
        // must succeed, so the pool badge should read 2.
        repeat(2) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "p$it.jpg", "jpeg$it".toByteArray().toRequestBody("image/*".toMediaType())).build()
            OkHttpClient().newCall(Request.Builder().url("https://h1.server.example/android/b_upload_pool.php?idsales=7")
                .post(body).build()).execute().use { r -> assertTrue(r.isSuccessful) }
        }
        openDrawer(a)
        // Returns null when the menu item has no action view.
        fun badge(id: Int) = nav(a).menu.findItem(id).actionView?.findViewById<TextView>(R.id.badge_text)
        waitFor("pool badge") { badge(R.id.nav_pool)?.visibility == View.VISIBLE }
        assertEquals("2", badge(R.id.nav_pool)!!.text.toString())
        assertEquals(View.GONE, badge(R.id.nav_jual)!!.visibility)
    }

    @Test
    fun backOnHomeAsksToExit() {
        val a = launchMain("sari")
        open(a, "${a.defUrl}?page=pool")
        open(a, home(a))
        // On the home page, back shows the dialog and loads nothing, so lastUrl stays home.
        back(a)
        assertTrue(exitShown())
        assertEquals(home(a), a.webView.lastUrl())
    }

    @Test
    fun backFromOtherPagesFollowsItsRule() {
        val a = launchMain("sari")
        open(a, home(a))
        open(a, "${a.defUrl}?page=stok")
        // With home in the history, back from stok loads home.
        back(a)
        assertEquals(home(a), a.webView.lastUrl())
        val poolinit = "${a.defUrl}?page=poolinit&id=2"
        open(a, poolinit)
        // Back from poolinit loads the pool list rather than going back through the history.
        back(a)
        assertEquals("${a.defUrl}?page=pool", a.webView.lastUrl())
        open(a, "${a.defUrl}?page=jualdetail&id=5")
        // jualdetail uses the WebView's own goBack: one call, with originalUrl now the previous
        // entry, poolinit, and no dialog.
        back(a)
        assertEquals(1, shadowOf(a.webView).goBackInvocations)
        assertEquals(poolinit, a.webView.originalUrl)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Once the history is cleared, the same stok page leads to the exit dialog, so the stok
        // rule depends on there being history.
        a.webView.clearHistory()
        open(a, "${a.defUrl}?page=stok")
        back(a)
        assertTrue(exitShown())
    }

    @Test
    fun setabsenLinkWithoutALastLocationLoadsThePageWithAFreshFix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val a = launchMain("sari")
        // The client handles the link itself, and no last known location has been set.
        assertTrue(link(a, "${a.defUrl}?page=setabsen&x=1"))
        shadowOf(Looper.getMainLooper()).idle()
        // The fresh fix rebuilds the URL: "?page=setabsen&x=1" becomes
        // "?page=setabsen&lat=-6.2&lng=106.8", and x is dropped.
        shadowOf(a.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = System.nanoTime() })
        val want = "${a.defUrl}?page=setabsen&lat=-6.2&lng=106.8"
        waitFor("setabsen") { a.webView.lastUrl() == want }
    }

    @Test
    fun imageBastAndWhatsAppLinksGoWhereTheyBelong() {
        val a = launchMain("sari")
        assertTrue(link(a, "${a.defUrl}?page=foto&id=3&aksi=gambar"))
        val page = shadowOf(a).nextStartedActivity
        assertEquals(PageView::class.java.name, page.component?.className)
        // The aksi parameter is removed before the URL is handed to PageView:
        // "...foto&id=3&aksi=gambar" becomes "...foto&id=3".
        assertEquals("${a.defUrl}?page=foto&id=3", page.getStringExtra("keyUrl"))
        // PageView is built from the started intent to show that it loads the keyUrl extra.
        val pv = Robolectric.buildActivity(PageView::class.java, page).setup().get()
        assertEquals("${a.defUrl}?page=foto&id=3", pv.findViewById<WebView>(R.id.webView).lastUrl())
        assertTrue(link(a, "${a.defUrl}?page=bast&idsales=4"))
        // bast links load in place, with idandro set to the device ID appended.
        assertEquals("${a.defUrl}?page=bast&idsales=4&idandro=${a.defID}", a.webView.lastUrl())
        // wa.me links leave the app as an ACTION_VIEW intent, with the URL unchanged.
        assertTrue(link(a, "https://wa.me/62811?text=hi"))
        val wa = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, wa.action)
        assertEquals("https://wa.me/62811?text=hi", wa.dataString)
    }

    @Test
    fun loadErrorsShowLoginOrDefUrlAndAppSchemesAreIgnored() {
        val a = launchMain("sari")
        // The login asset receives the device ID and the percent-encoded main host.
        val login = "file:///android_asset/login.html?defid=${a.defID}&mainurl=https%3A%2F%2Fh1.server.example"
        // Host lookup, connect and timeout errors all lead to the login page with the same toast.
        for (code in listOf(ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_TIMEOUT)) {
            error(a, "${a.defUrl}?page=pool", code)
            assertEquals("$code", login, a.webView.lastUrl())
            assertEquals("Tidak ada koneksi internet", ShadowToast.getTextOfLatestToast())
        }
        // A bad URL error reloads defUrl instead and shows a different toast.
        error(a, "${a.defUrl}?page=pool", ERROR_BAD_URL)
        assertEquals(a.defUrl, a.webView.lastUrl())
        assertEquals("Anda harus terhubung dengan internet", ShadowToast.getTextOfLatestToast())
        // Errors on app schemes load nothing.
        for (u in listOf("android-app://com.example/x", "whatsapp://send?text=1")) {
            error(a, u, ERROR_HOST_LOOKUP)
            assertEquals(u, "about:blank", a.webView.lastUrl())
        }
        // A failing subresource leaves the page alone.
        error(a, "https://h1.server.example/img/logo.png", ERROR_HOST_LOOKUP, main = false)
        assertEquals("subresource", "about:blank", a.webView.lastUrl())
        // An SSL handshake error on defUrl itself does not reload anything.
        error(a, a.defUrl, ERROR_FAILED_SSL_HANDSHAKE)
        assertEquals("defUrl failing", "about:blank", a.webView.lastUrl())
    }
}
