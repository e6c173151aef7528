/*
 * Hosts an app that runs mostly inside a WebView. The activity gives the device an id in a local
 * login table, asks the server whether that id is known, and then loads either the remote page or
 * a bundled login page. Work the pages need from the device runs here and reports back by loading
 * javascript: URLs that call page functions: camera or gallery capture with cropping, an optional
 * location watermark, multipart upload, QR and plate scanning, voice input, location lookup and
 * maps navigation. Mutable fields link these paths: ROOT_URL and ROOT_URL_ACTION choose the upload
 * target and how its response is handled, fotoLok turns on watermarking, idTxt tags scan results,
 * and the login table holds defID and the last stored lat/lng. Network calls use OkHttp enqueue,
 * so their results are posted back with runOnUiThread before they touch any view.
 */
package com.norreria.withlogin

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebViewCompat
import com.norreria.withlogin.databinding.ActivityMainBinding
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Properties with initializers run during construction, in declaration order, before onCreate.
 * This includes dbase, the cropImage, scanNopolLauncher and qrLauncher registrations, the
 * ROOT_URL_* strings and client.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned from the binding in onCreate. Every other member that uses it depends on onCreate
     * having got past the inflate step.
     */
    lateinit var webView: WebView
     private lateinit var binding: ActivityMainBinding
     private lateinit var fusedLocationClient: FusedLocationProviderClient
     lateinit var locTrack: String
     /**
      * The activity's own DatabaseHandler, used by cekId, prosesSerahterima and the crop handler.
      * The location callbacks open a fresh DatabaseHandler each time instead.
      */
     val dbase = DatabaseHandler(this)
     private lateinit var registerLauncher: ActivityResultLauncher<Intent>
     private lateinit var attdLauncher: ActivityResultLauncher<Intent>

     /**
      * While this is false, every opening of the drawer fetches the header data again.
      */
     var firstHead = false
     var firstLoad = true
    /**
     * Set to true by the capture branches that want a location watermark. The cropImage handler
     * reads it and resets it to false after every crop result, whether or not the crop succeeded.
     */
    var fotoLok = false
    /**
     * When true, checkDefIdInServer queries the drv path instead of mkt2, and setDrawerLock always
     * locks the drawer whatever it is asked.
     */
    var isDrv = false
    /**
     * Holds the app's versionName, which is sent as the ver parameter on home page URLs.
     */
    var vName = ""

     /**
      * Tag that scanNopol or scanQRcode stores and the scan result echoes back to the page. Both
      * scanners share it, so the most recent launch decides its value.
      */
     lateinit var idTxt: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The permission results come back through onRequestPermissionsResult, which passes them
        // on to PermissionHelper.
        PermissionHelper.requestAllPermissions(this)
        vName = packageManager.getPackageInfo(packageName, 0).versionName.toString()

        FirebaseApp.initializeApp(this)

        // If inflating the layout throws, onCreate logs the error, runs the WebView version check
        // and returns, so none of the setup below runs.
        try {
            binding = ActivityMainBinding.inflate(layoutInflater)
            setContentView(binding.root)
            webView = binding.appBarMain.myWebview
        } catch (e: Exception) {
            Log.e("WEBVIEW_ERROR", "WebView inflate gagal", e)
            checkWebViewVersionAndRedirect()
            return
        }

        val navigationView = findViewById<NavigationView>(R.id.navigation_menu)
        val swipeRefresh = binding.appBarMain.swipeRefresh
        val progressBar = binding.appBarMain.progressBar

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowUniversalAccessFromFileURLs = true

        // A single AtomicBoolean shared between the weblogin menu item, which sets it, and
        // MainWebViewClient, which receives the same instance.
        val pendingScanQr = AtomicBoolean()
        // Page scripts reach WebAppInterface through the global object named Android.
        webView.addJavascriptInterface(WebAppInterface(this, webView), "Android")

        swipeRefresh.setOnRefreshListener {
            webView.reload()
            setDrawerLock(false)
        }

        val navFooter = findViewById<TextView>(R.id.nav_footer)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // The year comes from the device clock each time onCreate runs.
        val styledText = """
    <font color='#FFFFFF'>Powered © $currentYear by<br> </font>
    <font color='#2196F3'>Vendor Solutions</font>
""".trimIndent()

        navFooter.text = Html.fromHtml(styledText, Html.FROM_HTML_MODE_LEGACY)

        navFooter.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"))
            startActivity(intent)
        }

        // MainWebViewClient replaces this client further down, because a WebView keeps only one
        // WebViewClient. The chrome client set on the next line stays in place.
        webView.webViewClient = SwipeRefreshWebViewClient(swipeRefresh, progressBar)
        webView.webChromeClient = ProgressWebChromeClient(progressBar)
        // cekId has to run before checkDefIdInServer and loadHeaderData, because both put defID
        // into their request URLs.
        cekId()
        // token stays the empty string until the FCM task completes, so a URL built before then
        // carries an empty keyapi.
        cekTokenWithWait()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The launching intent's url extra is treated as a page name, not as a full URL.
        val notifUrl = intent.getStringExtra("url")

        // The server answers whether defID is known. The callback may arrive off the main thread,
        // so it posts to runOnUiThread before loading anything.
        checkDefIdInServer(defID) { isValid, appName ->
            runOnUiThread {
                // Example: with defID 123 and a notification page of jual, the result is
                // defUrl?page=jual. Without a notification it is the home page carrying defid,
                // keyapi and ver. An unknown id gets the bundled login page with mainUrl
                // URL-encoded, so that its slashes and colon travel as one query value.
                val firstUrl: String = if (isValid) {
                    if (notifUrl != null) {
                        defUrl + "?page=" + notifUrl
                    } else {
                        defUrl + "?page=home&defid=" + defID + "&keyapi=" + token + "&ver=" + vName
                    }
                } else {
                    val encodedMainUrl = URLEncoder.encode(mainUrl, "UTF-8")
                    "file:///android_asset/login.html?defid=$defID&mainurl=$encodedMainUrl"
                }

                // The two valid branches load the same kind of URL and unlock the drawer. Only the
                // login page locks the drawer.
                if (notifUrl != null && isValid) {
                    val notifLink = defUrl + "?page=" + notifUrl
                    Log.d("urlNotif", notifUrl)
                    webView.loadUrl(notifLink)
                    setDrawerLock(false)
                } else if (isValid) {
                    Log.d("FirstUrl", firstUrl)
                    webView.loadUrl(firstUrl)
                    setDrawerLock(false)
                } else {
                    webView.loadUrl(firstUrl)
                    setDrawerLock(true)
                }
            }
        }

        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

        // Reloads the full home URL instead of the current page, and stops the spinner at once
        // rather than waiting for the load to finish.
        swipeLayout.setOnRefreshListener {
            webView.loadUrl("$defUrl?page=home&defid=$defID&keyapi=$token&ver=$vName")
            setDrawerLock(false)
            swipeLayout.isRefreshing = false
        }

        // Each item loads a page under defUrl, except nav_akun, which asks before logging out. The
        // drawer always closes, and returning true marks the item as handled.
        navigationView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> webView.loadUrl(defUrl)
                R.id.nav_pool -> webView.loadUrl("$defUrl?page=pool")
                R.id.nav_jual -> webView.loadUrl("$defUrl?page=jual")
                R.id.nav_stoka -> webView.loadUrl("$defUrl?page=stok")
                R.id.nav_absen -> webView.loadUrl("$defUrl?page=absen")
                R.id.nav_stnk -> webView.loadUrl("$defUrl?page=stnk")
                R.id.nav_cdb -> webView.loadUrl("$defUrl?page=cdb")
                R.id.nav_kanv -> webView.loadUrl("$defUrl?page=kanv")
                R.id.nav_akun -> appLogout()
                R.id.nav_driver -> webView.loadUrl("$defUrl?page=drv")
                R.id.nav_tfbstk -> webView.loadUrl("$defUrl?page=bstk")
                R.id.nav_pdi -> webView.loadUrl("$defUrl?page=pdi")
                R.id.nav_weblogin -> {
                    // The flag is set before home loads, so that MainWebViewClient sees it during
                    // that load.
                    pendingScanQr.set(true)
                    webView.loadUrl("$defUrl?page=home")
                }
            }
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            true
        }

        // Fetches the header once at startup. The drawer listener refetches it while firstHead is
        // false.
        loadHeaderData(this, navigationView)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                // Badge counts are fetched anew every time the drawer opens.
                fetchBadgeCountsAndUpdate()
                if (!firstHead) {
                    loadHeaderData(
                        this@MainActivity, navigationView
                    )
                }
            }

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })

        webView.webViewClient =
            MainWebViewClient(progressBar, swipeLayout, this, pendingScanQr)

        // CUR_URL is read as the current page, and its page query parameter decides where Back
        // goes. If the WebView has no history, Back asks whether to close the app.
        onBackPressedDispatcher.addCallback(this) {
            if (webView.canGoBack()) {
                val modUri = Uri.parse(CUR_URL)
                val curPage = modUri.getQueryParameter("page")
                Log.d("CUR_URL + CUR_PAGE", "$CUR_URL dan $curPage")

                // Back from any of these pages returns to the full home URL rather than to the
                // previous history entry.
                val listBackToHome = listOf(
                    "absen",
                    "pool",
                    "drv",
                    "pool",
                    "stok",
                    "stnk",
                    "cdb",
                    "pdi",
                    "bast",
                    "bstk",
                    "jual",
                    "akun"
                )

                // The home page asks before closing the app, poolinit goes to pool, and any other
                // page or a URL without a page parameter steps back in the WebView history.
                if (!curPage.isNullOrEmpty()) {
                    if (curPage == "home") {
                        AlertDialog.Builder(this@MainActivity)
                            .setTitle("Keluar Aplikasi")
                            .setMessage("Tutup aplikasi?")
                            .setPositiveButton("Ya") { _, _ ->
                                finish()
                            }
                            .setNegativeButton("Batal", null)
                            .show()
                    } else if (curPage in listBackToHome) {
                        webView.loadUrl("$defUrl?page=home&defid=$defID&keyapi=$token&ver=$vName")
                    } else if (curPage == "poolinit") {
                        webView.loadUrl("$defUrl?page=pool")
                    } else {
                        webView.goBack()
                    }
                } else {
                    webView.goBack()
                }
            } else {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Keluar Aplikasi")
                    .setMessage("Tutup aplikasi?")
                    .setPositiveButton("Ya") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("Batal", null)
                    .show()
            }
        }

        // The result code is ignored. Every return from RegisterActivity reloads the body through
        // loadbody, with the current time in milliseconds as an id, so each call passes a
        // different value.
        registerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val ranum = System.currentTimeMillis()
                webView.loadUrl("javascript:loadbody(`regist.php?id=$ranum`)")
            }

        // The page's loadabsenb receives 1 when LoggedActivity finished with RESULT_OK and 0
        // otherwise, including on cancel.
        attdLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data = if (result.resultCode == RESULT_OK) 1 else 0
                webView.loadUrl("javascript: loadabsenb($data)")
            }

        // The empty fr only stores the location in the login table and sends nothing to the page.
        getCurrentLocation()
    }

    /**
     * Reads the installed WebView provider's version and, when its major number is 144 or higher,
     * offers to open that package's system settings page.
     */
    private fun checkWebViewVersionAndRedirect() {
        val webViewPackage = WebViewCompat.getCurrentWebViewPackage(this)
        val version = webViewPackage?.versionName ?: ""
        // The major number is the text before the first dot, parsed as an integer. A missing
        // package or a part that is not a number gives 0, which never shows the dialog.
        val majorVersion = version.split(".").firstOrNull()?.toIntOrNull() ?: 0

        if (majorVersion >= 144) {
            AlertDialog.Builder(this)
                .setTitle("WebView Tidak Kompatibel")
                .setMessage("Versi WebView Anda ($version) bermasalah dengan aplikasi ini. Silakan 'Hapus Update' di halaman pengaturan agar aplikasi berjalan lancar.")
                .setPositiveButton("Buka Pengaturan") { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", webViewPackage?.packageName ?: "com.google.android.webview", null)
                    }
                    startActivity(intent)
                }
                .setNegativeButton("Tutup", null)
                .show()
        }
    }

    /** [onStored] runs once the location (last or fresh) is stored in the login table. */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(fr: String = "", onStored: () -> Unit = {}) {
        // Tries the cached last location first. Only when that is null does it fall back to a
        // fresh high-accuracy request, and both paths store, send and then call onStored in the
        // same order.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                val curLat = location.latitude
                val curLng = location.longitude
                val db = DatabaseHandler(this).writableDatabase
                // The UPDATE has no WHERE clause, so it writes lat and lng into every row of
                // login.
                db.execSQL("UPDATE login SET " +
                        "lat='${curLat}', " +
                        "lng='${curLng}'")
                db.close()
                sendLocation(fr, curLat, curLng)
                onStored()
            } else {
                // JIKA NULL, MINTA UPDATE LOKASI BARU
                getNewLocation(fr, onStored)
            }
        }
    }

    /**
     * fr picks the page action. absen calls startabsen with the coordinates, setabsen loads the
     * setabsen page with lat and lng, and any other value, including the default empty one, sends
     * nothing.
     */
    private fun sendLocation(fr: String, curLat: Double, curLng: Double) {
        if (fr == "absen") {
            webView.loadUrl("javascript:startabsen('${curLat}', '${curLng}')")
        } else if (fr == "setabsen") {
            Log.d("absenman", "$defUrl?page=setabsen&lat=${curLat}&lng=${curLng}")
            webView.loadUrl("$defUrl?page=setabsen&lat=${curLat}&lng=${curLng}")
        }
    }

    // UNTUK UPDATE LOKASI BARU JIKA TIDAK DAPAT DATA LOKASI
    @SuppressLint("MissingPermission")
    private fun getNewLocation(fr: String, onStored: () -> Unit) {
        // Asks for high-accuracy updates at a 1000 ms interval and waits for an accurate fix
        // before the first delivery.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setWaitForAccurateLocation(true).build()
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // A result without a location is skipped and the request keeps listening.
                    val loc = locationResult.lastLocation ?: return

                    val lat = loc.latitude
                    val lng = loc.longitude

                    val db = DatabaseHandler(this@MainActivity).writableDatabase
                    db.execSQL("UPDATE login SET lat='${lat}', lng='${lng}'")
                    db.close()

                    // Removing the callback after the first usable fix turns the continuous
                    // request into a single fix.
                    fusedLocationClient.removeLocationUpdates(this)

                    sendLocation(fr, lat, lng)
                    onStored()
                }
            },
            this.mainLooper
        )
    }

    /**
     * Matches running services by fully qualified class name. Int.MAX_VALUE places no cap on how
     * many services are listed.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The path depends on isDrv, and the request goes out on the shared client. CheckDefIdCallback
     * receives both the callback and this activity.
     */
    private fun checkDefIdInServer(defId: String, callback: (Boolean, String) -> Unit) {
        val url: String = if (isDrv) {
            "$mainUrl/android/drv/cek_defid.php?defid=$defId"
        } else {
            "$mainUrl/android/mkt2/cek_defid.php?defid=$defId"
        }

        Log.d("cekdeid", "Requesting URL: $url")

        val request = Request.Builder().url(url).build()

        client.newCall(request).enqueue(CheckDefIdCallback(callback, this))
    }


    fun appLogout() {
        // The page's logout only runs after the user confirms. Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Logout")
            .setMessage("Yakin logout?")
            .setPositiveButton("Ya") { _, _ ->
                runPageLogout()
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    fun runPageLogout() {
        // The logout itself is done by the page's own logout function.
        webView.loadUrl("javascript:logout()")
    }
    fun showLoginPage() {
        // Builds the same login page URL that onCreate uses for an unknown id.
        val encodedMainUrl = URLEncoder.encode(mainUrl, "UTF-8")
        webView.loadUrl("file:///android_asset/login.html?defid=$defID&mainurl=$encodedMainUrl")
    }

    /**
     * isDrv overrides the argument, so drivers always get a locked, closed drawer.
     */
    private fun setDrawerLock(lock: Boolean) {
        var finLock = lock
        if (isDrv) {
            finLock = true
        }
        val mode = if (finLock)
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED     // SEMBUNYIKAN & KUNCI DRAWER
        else
            DrawerLayout.LOCK_MODE_UNLOCKED          // TAMPILKAN & BUKA KUNCI DRAWER

        binding.drawerLayout.setDrawerLockMode(mode)
    }


    fun cariGps(alamat: String, desa: String, kec: String, kota: String) {
        // Example: the inputs "A", "B", "C", "D" become "A, B, C, D, Indonesia" before
        // URL-encoding.
        val lokasiFull = "$alamat, $desa, $kec, $kota, Indonesia"

        val dialog = AlertDialog.Builder(this)
            .setTitle("⚠️ Disclaimer")
            .setMessage("Rute atau lokasi mungkin tidak akurat.\nSilakan cek ulang sebelum memulai navigasi.")
            .setPositiveButton("Oke, Lanjutkan") { _, _ ->
                val encodedLoc = Uri.encode(lokasiFull)
                val gmapsUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=$encodedLoc")
                val intent = Intent(Intent.ACTION_VIEW, gmapsUri).apply {
                    // Aims the intent at the Google Maps app. If that app is not installed, the
                    // catch opens the same search URL with no package set, so any handler that
                    // accepts the link can open it.
                    setPackage("com.google.android.apps.maps")
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    val fallbackUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=${Uri.encode(lokasiFull)}")
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, fallbackUri)
                    startActivity(fallbackIntent)
                }
            }
            .setNegativeButton("Batal") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()

        // The fade-in starts after show, because the dialog's window and decor view exist only
        // once it is shown.
        dialog.show()

        // efek fade-in pada isi dialog
        dialog.window?.decorView?.startAnimation(
            AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        )
    }


    /**
     * Refreshes the location first, then reads the stored lat and lng back from login and opens
     * the bast page for idsales.
     */
    fun prosesSerahterima(idsales: String) {
        // The trailing lambda becomes onStored and fr keeps its empty default, so no page call is
        // made before this block runs.
        getCurrentLocation {
            val db = dbase.readableDatabase
            val cursor = db.rawQuery("SELECT id, app, lat, lng FROM login", null)
            // With an empty login table nothing is loaded.
            if (cursor.moveToFirst()) {
                val sqlLat = cursor.getString(2)
                val sqlLng = cursor.getString(3)
                val lokUrl =
                    "$defUrl?page=bast&idsales=$idsales&lat=${sqlLat}&lng=${sqlLng}"
                webView.loadUrl(lokUrl)
            }
            cursor.close()
        }
    }

    // The system recognizer that cekSuara starts before Android 12 answers here under request code 108.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Takes the first recognition candidate. Nothing reaches the page unless the request code
        // matches, the result is OK and a candidate exists.
        val spoken = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (requestCode == 108 && resultCode == RESULT_OK && spoken != null) {
            // Single quotes are escaped so the text stays inside the JS string literal passed to
            // handleVoice.
            webView.loadUrl("javascript:handleVoice('${spoken.replace("'", "\\'")}')")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionHelper receives every permission result unchanged, after the superclass call.
        PermissionHelper.handlePermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Filled from the login table by cekId during onCreate.
     */
    var defID = ""
    var mainUrl = "https://h1.server.example"
    /**
     * defUrl and every ROOT_URL_* value are computed from mainUrl once, at construction. Changing
     * mainUrl later affects only URLs that are built when a method runs.
     */
    var defUrl: String = "$mainUrl/android/mkt2/index.php"

    val ROOT_URL_BPKB = "$mainUrl/android/b_upload_bpkb.php"
    val ROOT_URL_DRV = "$mainUrl/android/b_upload_drv.php"
    val ROOT_URL_STNK = "$mainUrl/android/b_upload_stnk.php"
    val ROOT_URL_ABSEN = "$mainUrl/android/b_upload_absen.php"
    val ROOT_URL_POOL = "$mainUrl/android/b_upload_pool.php"
    val ROOT_URL_UPDATE_BSTK = "$mainUrl/android/b_upload_bstk.php"
    val ROOT_URL_UPDATE_EMP = "$mainUrl/android/a_upload_emp.php"
    val ROOT_URL_BPKB_LEASE = "$mainUrl/android/b_upload_bpkbl.php"
    val ROOT_URL_KANV = "$mainUrl/android/b_upload_kanvasing.php"
    val ROOT_URL_ABSEN_LEGACY = "$mainUrl/android/a_upload_absen.php"
    /**
     * openCamera or openGalery set these. ROOT_URL_ACTION is the full upload target, and ROOT_URL
     * picks the response branch in uploadImage.
     */
    var ROOT_URL = ""
    var ROOT_URL_ACTION = ""
    /**
     * Read by the back handler as the current page's URL.
     */
    var CUR_URL = ""

    /**
     * Reads defID from the first row of login. If the table is empty, it creates an id from the
     * current time in milliseconds and inserts it with app set to absen, so every later run reuses
     * the same id.
     */
    private fun cekId() {
        val db: SQLiteDatabase = dbase.readableDatabase
        val cursor = db.rawQuery("SELECT id, app FROM login", null)
        if (cursor.moveToFirst()) {
            defID = cursor.getString(0)
            // appUrl only reaches the log. A null app column is shown as absen.
            val appUrl = cursor.getString(1) ?: "absen"
            Log.d("defidE", "DefID: $defID, App: $appUrl, defUrl: $defUrl")
        } else {
            defID = System.currentTimeMillis().toString()
            val dbw = dbase.writableDatabase
            val sql = "INSERT INTO login (id, app) VALUES ('$defID', 'absen')"
            dbw.execSQL(sql)
            dbw.close()
            Log.d("defidN", "New DefID: $defID, Default App: default_app, defUrl: $defUrl")
        }
        cursor.close()
        db.close()
    }

    /**
     * Fetches the FCM token into token. If no FirebaseApp exists yet, it retries on the main
     * looper.
     */
    private fun cekTokenWithWait(retryCount: Int = 5, delayMillis: Long = 1000L) {
        FirebaseApp.initializeApp(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            Log.w("Firebase", "Firebase belum siap. Coba lagi dalam $delayMillis ms.")
            // With the defaults, up to five more attempts run one second apart, and after that
            // only an error is logged.
            if (retryCount > 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    cekTokenWithWait(retryCount - 1, delayMillis)
                }, delayMillis)
            } else {
                Log.e("Firebase", "Gagal inisialisasi Firebase setelah beberapa kali percobaan.")
            }
            return
        }

        // The token arrives asynchronously. A failed task leaves token as it was.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                token = task.result
                Log.d("keyapi", "Token: $token")
            } else {
                Log.w("keyapi-error", "Gagal ambil token FCM", task.exception)
            }
        }
    }

    /**
     * Fetches user info for defID from the mkt path on a fresh OkHttpClient. LoadHeaderCallback
     * receives the context, this activity and the navigation view it is meant to fill.
     */
    private fun loadHeaderData(context: Context, navigationView: NavigationView) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("$mainUrl/android/mkt/userinfo.php?defid=$defID")
            .build()

        client.newCall(request).enqueue(LoadHeaderCallback(context, this, navigationView))
    }

    /**
     * Picks the upload target from a marker inside aksi, then opens the cropper with both gallery
     * and camera as sources. If no marker matches, ROOT_URL and ROOT_URL_ACTION keep the values
     * from the previous call.
     */
    fun openGalery(aksi: String) {
        if (aksi.contains("pool")) {
            // replace removes every occurrence of the marker, so pool123 gives idsales 123.
            val idsales = aksi.replace("pool", "")
            ROOT_URL = ROOT_URL_POOL
            ROOT_URL_ACTION = "$ROOT_URL_POOL?idsales=$idsales"
        } else if (aksi.contains("drv")) {
            // Only the drv and bdr branches turn on the watermark here. pool and emp uploads go
            // out unmarked.
            fotoLok = true
            val idsales = aksi.replace("drv", "")
            ROOT_URL = ROOT_URL_DRV
            ROOT_URL_ACTION = "$ROOT_URL_DRV?idsales=$idsales&src=DRV"
        } else if (aksi.contains("bdr")) {
            fotoLok = true
            val idsales = aksi.replace("bdr", "")
            ROOT_URL = ROOT_URL_DRV
            ROOT_URL_ACTION = "$ROOT_URL_DRV?idsales=$idsales&src=BDR"
        } else if (aksi.contains("emp")) {
            val idemp = aksi.replace("emp", "")
            ROOT_URL = ROOT_URL_UPDATE_EMP
            ROOT_URL_ACTION = "$ROOT_URL_UPDATE_EMP?idemp=$idemp"
        }

        try {
            val option = CropImageOptions()
            option.imageSourceIncludeGallery = true
            option.imageSourceIncludeCamera = true

            // The cropper's starting uri is the data of the intent that launched this activity.
            val uri = intent.data
            val cropper = CropImageContractOptions(uri, option)
            cropImage.launch(cropper)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                this@MainActivity,
                "Anda belum mengizinkan akses galery!",
                Toast.LENGTH_LONG
            ).show()
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Same flow as openGalery, but with camera only. absen and absenA must match exactly, while
     * the other markers are found with contains and the first matching branch wins.
     */
    fun openCamera(aksi: String) {
        if (aksi == "absen") {
            fotoLok = true
            ROOT_URL = ROOT_URL_ABSEN
            ROOT_URL_ACTION = "$ROOT_URL_ABSEN?defid=$defID"
        } else if (aksi == "absenA") {
            fotoLok = true
            ROOT_URL = ROOT_URL_ABSEN_LEGACY
            ROOT_URL_ACTION = "$ROOT_URL_ABSEN_LEGACY?nosin=$defID"
        } else if (aksi.contains("bastSTNK")) {
            fotoLok = true
            // Example: bastSTNK45 gives idsales 45 and targets the STNK upload.
            val idsales = aksi.replace("bastSTNK", "")
            ROOT_URL = ROOT_URL_STNK
            ROOT_URL_ACTION = "$ROOT_URL_STNK?idsales=$idsales"
        } else if (aksi.contains("bastBPKB")) {
            fotoLok = true
            val idsales = aksi.replace("bastBPKB", "")
            ROOT_URL = ROOT_URL_BPKB
            ROOT_URL_ACTION = "$ROOT_URL_BPKB?idsales=$idsales"
        } else if (aksi.contains("drv")) {
            fotoLok = true
            val idsales = aksi.replace("drv", "")
            ROOT_URL = ROOT_URL_DRV
            ROOT_URL_ACTION = "$ROOT_URL_DRV?idsales=$idsales&src=DRV"
        } else if (aksi.contains("bdr")) {
            fotoLok = true
            val idsales = aksi.replace("bdr", "")
            ROOT_URL = ROOT_URL_DRV
            ROOT_URL_ACTION = "$ROOT_URL_DRV?idsales=$idsales&src=BDR"
        } else if (aksi.contains("updatestnk")) {
            val idsales = aksi.replace("updatestnk", "")
            ROOT_URL = ROOT_URL_UPDATE_BSTK
            ROOT_URL_ACTION = "$ROOT_URL_UPDATE_BSTK?idsales=$idsales&src=STNK"
        } else if (aksi.contains("updatebpkb")) {
            val idsales = aksi.replace("updatebpkb", "")
            ROOT_URL = ROOT_URL_UPDATE_BSTK
            ROOT_URL_ACTION = "$ROOT_URL_UPDATE_BSTK?idsales=$idsales&src=BPKB"
        } else if (aksi.contains("BPKBLease")) {
            fotoLok = true
            val idsales = aksi.replace("BPKBLease", "")
            ROOT_URL = ROOT_URL_BPKB_LEASE
            ROOT_URL_ACTION = "$ROOT_URL_BPKB_LEASE?idsales=$idsales"
        } else if (aksi.contains("kanv")) {
            fotoLok = true
            val batch = aksi.replace("kanv", "")
            ROOT_URL = ROOT_URL_KANV
            ROOT_URL_ACTION = "$ROOT_URL_KANV?batch=$batch"
        }

        Log.d("ROOT URL ACTION", ROOT_URL_ACTION)

        try {
            val option = CropImageOptions()
            option.imageSourceIncludeGallery = false
            option.imageSourceIncludeCamera = true

            val uri = intent.data
            val cropper = CropImageContractOptions(uri, option)
            cropImage.launch(cropper)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                this@MainActivity,
                "Anda belum mengizinkan akses galery!",
                Toast.LENGTH_LONG
            ).show()
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Handles the cropper's result. It compresses the image through ImageUtils, adds a watermark
     * when fotoLok is set, then uploads. Any exception on the way shows a failure toast.
     */
    private val cropImage = registerForActivityResult(
        CropImageContract()
    ) { result: CropImageView.CropResult ->
        if (result.isSuccessful) {
            try {
                // uniqueName true asks for a unique file path. A null path becomes the empty
                // string.
                val uriFilePath = result.getUriFilePath(applicationContext, true) ?: ""
                val imageUtils = ImageUtils.getInstance()
                var bitmap = imageUtils.getCompressedBitmap(uriFilePath)

                // The watermark needs a row in login. With no row, nothing is uploaded at all.
                if (fotoLok) {
                    val db: SQLiteDatabase = dbase.readableDatabase
                    val cur: Cursor =
                        db.rawQuery("SELECT id, app, lat, lng FROM login", null)

                    if (cur.moveToFirst()) {
                        val sqlLat = cur.getString(2)
                        val sqlLng = cur.getString(3)
                        // Coordinates that are null or not numbers become null, and
                        // getAddressFromLocation then returns its not-found text.
                        val latValue = sqlLat?.toDoubleOrNull()
                        val lngValue = sqlLng?.toDoubleOrNull()

                        val dateFormat = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        )
                        val currentDateAndTime = dateFormat.format(Date())

                        val address =
                            getAddressFromLocation(applicationContext, latValue, lngValue)
                        Log.d("alamat by DB", address)
                        // The raw stored strings are printed on the image, not the parsed doubles.
                        val locString = "${sqlLat}, ${sqlLng}"
                        bitmap = addWatermark(bitmap, currentDateAndTime, address, locString)
                        uploadImage(bitmap)
                    }
                    cur.close()
                } else {
                    uploadImage(bitmap)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Toast.makeText(this, "Gambar gagal diupload", Toast.LENGTH_LONG).show()
            }
        }
        // Reset after every result, so the next capture starts without a watermark unless its
        // branch sets the flag again.
        fotoLok = false
    }

    /**
     * Draws a translucent white band at the bottom of a copy of the bitmap and prints the
     * timestamp, address and coordinates inside it, each line centered.
     */
    private fun addWatermark(
        bitmap: Bitmap,
        timestamp: String,
        locationText: String,
        latLngText: String
    ): Bitmap {
        // The copy is mutable ARGB_8888, which Canvas needs, and the caller's bitmap is left
        // untouched.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)

        val textPaint = Paint().apply {
            color = Color.BLACK
            textSize = 36f
            isAntiAlias = true
        }

        val bgPaint = Paint().apply {
            color = Color.argb(128, 255, 255, 255)
        }

        val padding = 20f
        val lineSpacing = 10f

        // Each text is wrapped to the width minus 20 px of padding on each side. On a 1080 px wide
        // image that is 1040 px.
        val wrappedTimestamp = wrapText(textPaint, result.width - 2 * padding, timestamp)
        val wrappedLocation = wrapText(textPaint, result.width - 2 * padding, locationText)
        val wrappedLatLng = wrapText(textPaint, result.width - 2 * padding, latLngText)

        val allLines = wrappedTimestamp + wrappedLocation + wrappedLatLng

        val lineHeight = textPaint.textSize + lineSpacing
        // Example: 4 lines give 4 × (36 + 10) + 40 = 224 px. On a 1920 px tall image the band
        // starts at 1696 and the first baseline falls at 1696 + 20 + 36 = 1752.
        val totalHeight = allLines.size * lineHeight + 2 * padding

        // If the text is taller than the image, the band is clamped to the top edge and the lower
        // lines fall below the bitmap.
        val top = max(0f, result.height - totalHeight)
        canvas.drawRect(0f, top, result.width.toFloat(), result.height.toFloat(), bgPaint)

        var y = top + padding + textPaint.textSize

        for (line in allLines) {
            // Each line's x is half the image width minus half its measured width.
            val x = result.width / 2f - textPaint.measureText(line) / 2f  // CENTER HORIZONTAL WATERMARK
            canvas.drawText(line, x, y, textPaint)
            y += lineHeight
        }

        return result
    }

    /**
     * Greedy wrap on single spaces. A word is added to the current line while the line still fits
     * maxWidth, otherwise the line is closed and the word starts a new one. Words are never split.
     */
    private fun wrapText(textPaint: Paint, maxWidth: Float, text: String): List<String> {
        val words = text.split(" ")
        val result = mutableListOf<String>()
        var currentLine = ""

        for (word in words) {
            val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
            if (textPaint.measureText(testLine) <= maxWidth) {
                currentLine = testLine
            } else {
                result.add(currentLine)
                currentLine = word
            }
        }
        // Empty text measures 0 and never closes a line, so it gives an empty list and adds no
        // height to the band.
        if (currentLine.isNotEmpty()) {
            result.add(currentLine)
        }

        return result
    }

    /**
     * Reverse-geocodes one address and joins its address lines with newlines. Null coordinates and
     * empty results give the not-found text, and an IOException gives the failure text.
     */
    private fun getAddressFromLocation(
        context: Context,
        latitude: Double?,
        longitude: Double?
    ): String {
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses =
                if (latitude != null && longitude != null) geocoder.getFromLocation(latitude, longitude, 1) else null

            if (!addresses.isNullOrEmpty()) {
                val address = addresses[0]
                address.let {
                    (0..it.maxAddressLineIndex).mapNotNull { index -> it.getAddressLine(index) }
                        .joinToString("\n")
                }
            } else {
                "Alamat tidak ditemukan"
            }
        } catch (e: IOException) {
            e.printStackTrace()
            "Gagal mengambil alamat"
        }
    }

    /**
     * Writes the bitmap to a JPEG file and POSTs it as multipart form field image to
     * ROOT_URL_ACTION. The response is routed by ROOT_URL to the page function that matches the
     * target.
     */
    private fun uploadImage(bitmap: Bitmap) {
        Log.d("Uploadimg", ROOT_URL_ACTION)
        try {
            val imageFileName = "${System.currentTimeMillis()}.jpg"
            // If the file creation fails, do not proceed with the upload
            val imageFile = bitmapToFile(bitmap, imageFileName) ?: return

            val client = OkHttpClient()

            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "image", imageFile.name, imageFile.asRequestBody("image/*".toMediaType())
                )
                .build()

            val request = Request.Builder().url(ROOT_URL_ACTION)
                .post(requestBody).build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("UPLOAD", "Gagal upload: ${e.message}")
                }

                // OkHttp calls this on a background thread. ROOT_URL is read when the response
                // arrives, so it reflects the most recent openCamera or openGalery call.
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        Log.d("UPLOAD", "Upload sukses")
                        // string() reads the whole body and closes it.
                        val responseBody = response.body?.string()
                        runOnUiThread {
                            try {
                                val json = responseBody?.let { JSONObject(it) }
                                // The DRV target serves both the drv and bdr captures and only
                                // asks the page to reload its documents.
                                when (ROOT_URL) {
                                    ROOT_URL_ABSEN -> {
                                        // getString throws JSONException when the key is missing,
                                        // and the catch below turns that into a toast.
                                        val fotoWa = json?.getString("foto")
                                        webView.loadUrl("javascript:loadFotoAbsen('$fotoWa')")
                                    }

                                    ROOT_URL_STNK -> {
                                        val fotoWa = json?.getString("foto")
                                        webView.loadUrl("javascript:loadFotoSTNK('$fotoWa')")
                                    }

                                    ROOT_URL_BPKB -> {
                                        val fotoWa = json?.getString("foto")
                                        webView.loadUrl("javascript:loadFotoBPKB('$fotoWa')")
                                    }

                                    ROOT_URL_POOL -> {
                                        val fotoWa = json?.getString("idsales")
                                        webView.loadUrl("javascript:loadGambar('$fotoWa')")
                                    }
                                    ROOT_URL_DRV -> {
                                        webView.loadUrl("javascript:loaddok()")
                                    }
                                    ROOT_URL_UPDATE_BSTK -> {
                                        val fotoWa = json?.getString("idsales")
                                        webView.loadUrl("javascript:loadGambarBSTK('$fotoWa')")
                                    }
                                    ROOT_URL_UPDATE_EMP -> {
                                        webView.loadUrl("$defUrl?page=akun")
                                    }
                                    ROOT_URL_BPKB_LEASE -> {
                                        val fotoWa = json?.getString("idsales")
                                        webView.loadUrl("javascript:loadbpkblease('$fotoWa')")
                                    }
                                    ROOT_URL_KANV -> {
                                        val fotoWa = json?.getString("batch")
                                        webView.loadUrl("javascript:loadfotokanv('$fotoWa')")
                                    }
                                    ROOT_URL_ABSEN_LEGACY -> {
                                        // The legacy attendance upload goes on to fetch the
                                        // location with setabsen, which then loads the setabsen
                                        // page with lat and lng.
                                        getCurrentLocation("setabsen")
                                    }
                                }
                            } catch (e: JSONException) {
                                Log.e("UPLOAD", "Parse error: ${e.message}")
                                Toast.makeText(this@MainActivity, "Gambar gagal diupload", Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        Log.e("UPLOAD", "Gagal upload, code: ${response.code}")
                        // Closes the response explicitly only on this branch. On success, string()
                        // has already closed the body.
                        response.close()
                    }
                }
            })
        } catch (e: IOException) {
            Toast.makeText(this, "Gambar gagal diupload", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Saves the bitmap under the app's private images directory and returns the File, or null if
     * writing fails.
     */
    private fun bitmapToFile(bitmap: Bitmap, fileName: String): File? {
        // Get the context wrapper instance
        val w = ContextWrapper(this)
        // Initialize a new file instance to save bitmap object
        var file = w.getDir("images", Context.MODE_PRIVATE)
        file = File(file, fileName)

        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        // Return the saved bitmap file
        return file
    }

    fun showVoiceSheet() {
        val sheet = VoiceInputBottomSheet()
        // The recognized text is handed to the page's handleVoice with single quotes escaped.
        sheet.setOnResultListener { result ->
            Log.d("VoiceResult", "User said: $result")
            webView.loadUrl("javascript:handleVoice('${result.replace("'", "\\'")}')")
        }
        sheet.show(supportFragmentManager, "VoiceInput")
    }

    /**
     * Asks for confirmation and then calls the page's sendwabpkb with the id. A cmd other than
     * BPKB or STNK makes Yes do nothing beyond closing the dialog.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        id: String,
        cmd: String
    ) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setIcon(R.drawable.norreria).setPositiveButton("Yes") { _, _ ->
                if (cmd == "BPKB") {
                    runOnUiThread {
                        webView.loadUrl("javascript:sendwabpkb($id)")
                    }
                } else if (cmd == "STNK") {
                    runOnUiThread {
                        webView.loadUrl("javascript:sendwabpkb($id)")
                    }
                }
            }.setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Fetches badge counts for defID and updates every listed menu item. An item whose key is in
     * the JSON gets a badge, and every other item has its badge hidden.
     */
    private fun fetchBadgeCountsAndUpdate() {
        Log.d("badgeURL", "$mainUrl/android/mkt2/badge_api.php?defid=$defID")
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("$mainUrl/android/mkt2/badge_api.php?defid=$defID")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("BadgeFetch", "Failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    if (body != null) {
                        runOnUiThread {
                            try {
                                val json = JSONObject(body)

                                val menuIdsToUpdate = listOf(
                                    R.id.nav_pool, R.id.nav_jual,
                                    R.id.nav_absen, R.id.nav_home,
                                    R.id.nav_stoka, R.id.nav_stnk, R.id.nav_tfbstk, R.id.nav_driver, R.id.nav_cdb, R.id.nav_kanv, R.id.nav_akun, R.id.nav_pdi
                                )

                                for (id in menuIdsToUpdate) {
                                    // The JSON key is the resource entry name, so R.id.nav_pool is
                                    // looked up as nav_pool.
                                    val key = resources.getResourceEntryName(id)
                                    if (json.has(key)) {
                                        val count = json.optString(key, "")
                                        Log.d("hasil badge", count)
                                        setBadge(id, count)
                                    } else {
                                        hideBadge(id)
                                    }
                                }
                            } catch (e: JSONException) {
                                Log.e("BadgeFetch", "Parse error: ${e.message}")
                            }
                        }
                    }
                } else {
                    response.close()
                }
            }
        })
    }

    private fun hideBadge(menuItemId: Int) {
        val navView = findViewById<NavigationView>(R.id.navigation_menu)
        // Returns quietly when the menu item has no view to search.
        val menuItemView = navView.findViewById<View?>(menuItemId) ?: return

        val badgeText = menuItemView.findViewById<TextView>(R.id.badge_text)
        badgeText?.visibility = View.GONE
    }

    /**
     * Inflates a new badge layout and sets it as the menu item's action view, replacing any
     * earlier badge. The value 0 keeps the badge hidden, and any other value is shown as text.
     */
    private fun setBadge(menuId: Int, badgeText: String) {
        val navView = findViewById<NavigationView>(R.id.navigation_menu)
        val menuItem = navView.menu.findItem(menuId)

        val badgeView = LayoutInflater.from(this).inflate(R.layout.nav_menu_item_badge, null)
        val badge = badgeView.findViewById<TextView>(R.id.badge_text)

        if (badgeText != "0") {
            badge.text = badgeText
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }

        menuItem.actionView = badgeView
    }

    fun scanNopol(idtxt: String) {
        // idTxt is set before launch so the result can be tagged with it.
        idTxt = idtxt
        val intent = Intent(this, PlatScannerActivity::class.java)
        scanNopolLauncher.launch(intent)
    }

    private val scanNopolLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val noplat = data?.getStringExtra("PLAT_RESULT")

            Log.d("NOPOL", "Hasil dari scanner: $noplat")
            // Both values go through jsString, so quotes in the plate or tag cannot end the JS
            // string early. A null plate becomes ''.
            webView.loadUrl("javascript:sendqr(${jsString(noplat)}, ${jsString(idTxt)})")
        } else {
            Toast.makeText(this, "Nopol tidak terbaca", Toast.LENGTH_LONG).show()
        }
    }

    fun scanQRcode(idtxt: String) {
        // Shares idTxt with scanNopol, and the result handler reads whichever value was set last.
        idTxt = idtxt
        val intent = Intent(this, BarcodeScanner2::class.java)
        qrLauncher.launch(intent)
    }

    private val qrLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        val qr = result.data?.getStringExtra("QR_RES")
        val err = result.data?.getStringExtra("QR_ERROR")

        if (result.resultCode == RESULT_OK && qr != null) {
            Log.d("QR", "Hasil dari scanner: $qr dan idtext $idTxt")
            // The bpkbleasing tag goes to its own page function, and every other tag goes to
            // sendqr.
            if (idTxt == "bpkbleasing") {
                webView.loadUrl("javascript:sendqrbpkbl(${jsString(qr)}, ${jsString(idTxt)})")
            } else {
                webView.loadUrl("javascript:sendqr(${jsString(qr)}, ${jsString(idTxt)})")
            }
        } else {
            // The failure text combines the scanner's error, or a default message, with the device
            // maker, model, Android release and result code.
            val message = """
    Scanner gagal
    
    Error: ${err ?: "Barcode tidak terbaca"}
    
    Device: ${Build.MANUFACTURER} ${Build.MODEL}
    Android: ${Build.VERSION.RELEASE}
    resultCode: ${result.resultCode}
""".trimIndent()

            Log.e("QR_DEBUG", message)

            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Scanner Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }
    }

    // Escapes backslashes and single quotes so the value stays inside a JS string literal
    private fun jsString(value: String?): String {
        // Example: it's becomes 'it\'s' and a\b becomes 'a\\b'. Null gives the empty literal ''.
        return "'${value?.replace("\\", "\\\\")?.replace("'", "\\'") ?: ""}'"
    }

    fun openRegisterActivity(idemp: String) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("idemp", idemp)
        // Returns through registerLauncher, which reloads the page body whatever the result was.
        registerLauncher.launch(intent)
    }

    fun openAttd() {
        val intent = Intent(this, LoggedActivity::class.java)
        // defID is passed as the idemp extra, and attdLauncher reports the outcome to loadabsenb.
        intent.putExtra("idemp", defID)
        attdLauncher.launch(intent)
    }

    /**
     * Declared last but created at construction, so it exists before onCreate calls
     * checkDefIdInServer.
     */
    private val client = OkHttpClient()
    /**
     * Filled asynchronously by cekTokenWithWait and sent as keyapi on home page URLs.
     */
    var token = ""
}
