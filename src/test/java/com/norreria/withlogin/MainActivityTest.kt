/*
 * Robolectric tests cover MainActivity's start-up routing, the bridge's login and logout calls,
 * drawer navigation, pull-to-refresh, the progress bar and the SQLite login table, including its
 * upgrade from version 1. Most tests launch through launchMain, some with a BackendStandIn account
 * name so the device is already logged in. They then act through menu items, WebViewClient
 * callbacks or a WebAppInterface built over the same WebView. Results are read from the URL last
 * loaded, the drawer lock mode, started intents, dialogs, toasts and rows read back from the
 * database.
 */
package com.norreria.withlogin

import android.Manifest.permission.*
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.norreria.withlogin.backend.BackendStandIn
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Expected URLs are built from this constant, so it must equal the activity's main page address.
 */
private const val H = "https://h1.server.example/android/mkt2/index.php"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The version is fixed at 1.0 here, where DrawerAndLinksTest reads vName instead.
     */
    private fun MainActivity.home() = "$H?page=home&defid=$defID&keyapi=$token&ver=1.0"
    private fun MainActivity.login() =
        "file:///android_asset/login.html?defid=$defID&mainurl=https%3A%2F%2Fh1.server.example"
    /**
     * True when the start drawer is locked closed, the state used for the login page.
     */
    private fun MainActivity.locked() = findViewById<DrawerLayout>(R.id.drawer_layout)
        .getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED
    private fun MainActivity.nav(id: Int) {
        // performIdentifierAction runs the item's selection handler as a tap would, and idling
        // lets any posted work finish.
        findViewById<NavigationView>(R.id.navigation_menu).menu.performIdentifierAction(id, 0); idle()
    }
    private fun MainActivity.rows(sql: String, col: Int = 0) =
        DatabaseHandler(this).readableDatabase.rawQuery(sql, null).use { c -> List(c.count) { c.moveToNext(); c.getString(col) } }

    @Test
    fun knownDeviceKeepsItsIdAndOpensHomeWithUnlockedDrawer() {
        val a = launchMain("budi")
        assertTrue(BackendStandIn.isLoggedIn(a.defID))
        // A known device keeps exactly one login row, and that row holds its ID.
        assertEquals(listOf(a.defID), a.rows("SELECT id FROM login"))
        assertEquals(a.home(), a.webView.lastUrl())
        assertFalse(a.locked())
    }

    @Test
    fun unknownDeviceGetsLoginPageAndLockedDrawerEvenWithPageExtra() {
        // The page extra is ignored while the device is not logged in.
        val a = launchMain(intent = Intent().putExtra("url", "pool"))
        assertEquals(a.login(), a.webView.lastUrl())
        assertTrue(a.locked())
    }

    @Test
    fun unreachableServerGetsLoginPageAndLockedDrawer() {
        BackendStandIn.start()
        // mainUrl is set before setup so onCreate already uses the unreachable host.
        val c = Robolectric.buildActivity(MainActivity::class.java).apply { get().mainUrl = "https://offline.example" }
        val a = c.setup().get()
        // Any first page will do; the assertion below checks which one.
        waitFor("first page") { a.webView.lastUrl() != null }
        assertEquals("file:///android_asset/login.html?defid=${a.defID}&mainurl=https%3A%2F%2Foffline.example", a.webView.lastUrl())
        assertTrue(a.locked())
    }

    @Test
    fun pageExtraOpensThatPage() {
        val a = launchMain("sari", Intent().putExtra("url", "stnk&id=7"))
        // The extra is appended after "?page=" as given, so "stnk&id=7" also carries its id.
        assertEquals("$H?page=stnk&id=7", a.webView.lastUrl())
        assertFalse(a.locked())
    }

    @Test
    fun footerOpensVendorSiteAndPermissionDenialToasts() {
        val a = launchMain()
        val footer = a.findViewById<TextView>(R.id.nav_footer)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Whitespace runs are collapsed because the footer text may wrap; the year comes from the
        // current calendar.
        assertEquals("Powered © $year by Vendor Solutions", footer.text.toString().replace(Regex("\\s+"), " ").trim())
        footer.performClick()
        val site = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://vendor.example", site.action to site.dataString)

        // The activity asks for permissions at launch, and everything it asks for must also be
        // declared in the manifest.
        val req = shadowOf(a).lastRequestedPermission
        val asked = req.requestedPermissions.toList()
        val declared = a.packageManager.getPackageInfo(a.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(asked.containsAll(listOf(ACCESS_FINE_LOCATION, CAMERA, RECORD_AUDIO, POST_NOTIFICATIONS, READ_MEDIA_IMAGES)))
        assertTrue(declared.toList().containsAll(asked))
        // A zeroed IntArray means every entry is PERMISSION_GRANTED, which is 0, so no toast
        // appears.
        val results = IntArray(asked.size)
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Denying a single permission, here the third, is enough for the toast.
        results[2] = PackageManager.PERMISSION_DENIED
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results)
        assertEquals("Semua izin diperlukan!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginSuccessStoresAppAndOpensHome() {
        val a = launchMain()
        // The backend must accept the login before the bridge reports success.
        assertTrue(BackendStandIn.login(a.defID, "joko", "joko789"))
        val page = WebAppInterface(a, a.webView)
        page.loginSuccess(a.defID, "stok"); idle()
        assertEquals(a.home(), a.webView.lastUrl())
        assertEquals(listOf("stok"), a.rows("SELECT app FROM login"))
        // The ID is percent-encoded in the home URL: "7 a&b" becomes "7%20a%26b".
        page.loginSuccess("7 a&b", "absen"); idle()
        assertEquals("$H?page=home&defid=7%20a%26b&keyapi=${a.token}&ver=1.0", a.webView.lastUrl())
    }

    @Test
    fun logoutAsksThenLogsOutOnThePageAndReturnsToLogin() {
        val a = launchMain("budi")
        a.nav(R.id.nav_akun)
        // Declining the dialog keeps the user on home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        assertEquals(a.home(), a.webView.lastUrl())
        a.nav(R.id.nav_akun)
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Yakin logout?", shadowOf(d).message.toString())
        // Confirming does not log out natively; it runs logout() in the page, which then calls
        // logoutSuccess and onLogoutDone.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("javascript:logout()", a.webView.lastUrl())
        val page = WebAppInterface(a, a.webView)
        page.logoutSuccess(); idle()
        assertEquals(a.login(), a.webView.lastUrl())
        page.onLogoutDone()
        assertTrue(a.isFinishing)
    }

    @Test
    fun drawerItemsLoadTheirPages() {
        val a = launchMain("budi")
        // nav_home maps to the bare address, while nav_weblogin loads "?page=home".
        mapOf(
            R.id.nav_home to "", R.id.nav_pool to "?page=pool", R.id.nav_jual to "?page=jual",
            R.id.nav_stoka to "?page=stok", R.id.nav_absen to "?page=absen", R.id.nav_stnk to "?page=stnk",
            R.id.nav_cdb to "?page=cdb", R.id.nav_kanv to "?page=kanv", R.id.nav_driver to "?page=drv",
            R.id.nav_tfbstk to "?page=bstk", R.id.nav_pdi to "?page=pdi", R.id.nav_weblogin to "?page=home"
        ).forEach { (id, page) -> a.nav(id); assertEquals(H + page, a.webView.lastUrl()) }
    }

    @Test
    fun webLoginOpensTheScannerOnceWhenHomeHasFinished() {
        val a = launchMain("budi")
        val c = a.webView.webViewClient
        // Idles, then takes and removes the next activity started for result, giving its class
        // name or null.
        val started = { idle(); shadowOf(a).nextStartedActivityForResult?.intent?.component?.className }
        a.nav(R.id.nav_weblogin)
        // A finished non-home page does not start the scanner.
        c.onPageFinished(a.webView, "$H?page=pool")
        assertNull(started())
        c.onPageFinished(a.webView, "$H?page=home")
        assertEquals(BarcodeScanner2::class.java.name, started())
        // The scanner is started only once per weblogin selection.
        c.onPageFinished(a.webView, "$H?page=home")
        assertNull(started())
    }

    @Test
    fun pullToRefreshReloadsHome() {
        val a = launchMain("budi")
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        a.nav(R.id.nav_pool)
        swipe.isRefreshing = true
        // There is no public way to trigger a refresh, so the private mListener field is read by
        // reflection. This depends on that field name in the library.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh(); idle()
        // A refresh loads home even from the pool page and stops the spinner.
        assertEquals(a.home(), a.webView.lastUrl())
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun pageLoadsToggleProgressBarAndPullOnlyOnHomeOrDashboard() {
        val a = launchMain("budi")
        val c = a.webView.webViewClient
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val bar = a.findViewById<ProgressBar>(R.id.progress_bar)
        // Pairs a URL with whether pull-to-refresh should be enabled; only home and dashboard
        // allow it.
        for ((url, pull) in listOf("$H?page=home" to true, "$H?page=dashboard" to true, "$H?page=pool" to false, "mailto:a@b.c" to false)) {
            c.onPageStarted(a.webView, url, null)
            assertEquals(url, pull, swipe.isEnabled)
            assertEquals(View.VISIBLE, bar.visibility)
            c.onPageFinished(a.webView, url)
            // Advancing the clock 500 ms lets any delayed hiding of the bar run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(url, View.GONE, bar.visibility)
        }
    }

    @Test
    fun versionOneDatabaseGainsLatLngAndKeepsItsDeviceId() {
        // Writes a version 1 database holding only id and app before launch, so the helper has to
        // upgrade it.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("norreria_w").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE login (id text, app text)")
            it.execSQL("INSERT INTO login VALUES ('v1dev', 'absen')")
            it.version = 1
        }
        val a = launchMain()
        assertEquals("v1dev", a.defID)
        // Column 1 of table_info is the column name: the upgrade appends lat and lng and keeps the
        // old row's ID.
        assertEquals(listOf("id", "app", "lat", "lng"), a.rows("PRAGMA table_info(login)", 1))
    }
}
