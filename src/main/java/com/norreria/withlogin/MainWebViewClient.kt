/*
 * Steers the main WebView. On page start it shows the progress bar and enables pull-to-refresh
 * only on the home or dashboard page. It intercepts some links: images open in PageView, bast
 * pages get the device id, setabsen starts a location lookup, and wa.me goes to the system. On
 * page finish it runs a pending QR scan once home has loaded and slides the WebView in. On
 * main-frame load errors it falls back to a local login page or defUrl. It reads and writes shared
 * state on MainActivity: CUR_URL, firstLoad, defUrl, defID and mainUrl.
 */
package com.norreria.withlogin

import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.net.toUri
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

class MainWebViewClient(
    private val progressBar: ProgressBar,
    private val pullToRefresh: SwipeRefreshLayout,
    private val activity: MainActivity,
    private val pendingScanQr: AtomicBoolean // scan QR menunggu halaman home selesai dimuat
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar.visibility = View.VISIBLE
        val cleanUrl = url ?: ""
        val uri = cleanUrl.toUri()
        // getQueryParameter throws on opaque URIs such as mailto:, so those count as having no
        // page.
        val currentPage = if (uri.isHierarchical) uri.getQueryParameter("page") else null

        val isHomeOrDashboard = currentPage == "home" || currentPage == "dashboard"
        pullToRefresh.isEnabled = isHomeOrDashboard

        val trigger = if (isHomeOrDashboard) 200 else 1000
        val scale = activity.resources.displayMetrics.density
        // Converts dp to pixels, rounded to the nearest pixel. For example, 200 dp at density 2.75
        // gives 550.5, which truncates to 550.
        val triggerPx = (trigger * scale + 0.5f).toInt()
        pullToRefresh.setDistanceToTriggerSync(triggerPx)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request makes url the string "null", which matches no branch and falls through to
        // return false.
        val url = request?.url.toString()
        activity.CUR_URL = url
        // Branches are tested in order, so an absen or setabsen URL ending in .png is handled by
        // its page branch and not by the image branch.
        when {
            url.startsWith("${activity.defUrl}?page=absen") -> {
                activity.webView.loadUrl(url)
                return false
            }
            url.startsWith("${activity.defUrl}?page=setabsen") -> {
                activity.getCurrentLocation("setabsen")
                // Returning true cancels the navigation, so the setabsen page itself is never
                // loaded here.
                return true
            }
            url.contains("aksi=gambar") || url.endsWith(".jpg", true) || url.endsWith(".png", true) -> {
                // For example, "...?id=5&aksi=gambar" becomes "...?id=5" before it is handed to
                // PageView.
                val newUrl: String = url.replace("&aksi=gambar", "")
                val intent = Intent(activity, PageView::class.java).apply {
                    putExtra("keyUrl", newUrl)
                }
                activity.startActivity(intent)
                return true
            }
            url.startsWith("${activity.defUrl}?page=bast") -> {
                // Appends the device id as idandro and loads that instead of the original URL.
                activity.webView.loadUrl("$url&idandro=${activity.defID}")
                return true
            }
            url.startsWith("https://wa.me") -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = url.toUri()
                }
                activity.startActivity(intent)
                return true
            }
        }

        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The flag is cleared only when a URL containing page=home finishes, so the scan waits
        // through any pages loaded before it.
        if (pendingScanQr.get()) {
            if (url?.contains("page=home") == true) {
                activity.scanQRcode(activity.defID)
                pendingScanQr.set(false)
            }
        }

        if (url != null) {
            activity.CUR_URL = url
        }

        // The first page only hides the bar. Later pages slide in from the right edge over 100 ms,
        // and the bar hides when the animation ends.
        if (activity.firstLoad) {
            progressBar.visibility = View.GONE
            activity.firstLoad = false
        } else {
            activity.webView.translationX = activity.webView.width.toFloat()
            activity.webView.animate()
                .translationX(0f)
                .setDuration(100)
                .withEndAction {
                    progressBar.visibility = View.GONE
                }
                .start()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val errorUrl = request?.url?.toString() ?: ""
        Log.d("ERRO APP", errorUrl)

        // Errors for these app-link schemes are ignored, and the current page stays.
        if (errorUrl.startsWith("android-app://")) return
        if (errorUrl.startsWith("whatsapp://")) return
        // A failed subresource (image, script) leaves the page that did load in place.
        if (request?.isForMainFrame == false) return

        if (view != null && error != null) {
            when (error.errorCode) {
                ERROR_CONNECT,
                ERROR_HOST_LOOKUP,
                ERROR_REDIRECT_LOOP,
                ERROR_TIMEOUT -> {
                    // mainUrl is URL-encoded so its own ? and & characters do not split the login
                    // page's query string.
                    val encodedUrl = URLEncoder.encode(activity.mainUrl, "UTF-8")
                    activity.webView.loadUrl("file:///android_asset/login.html?defid=${activity.defID}&mainurl=${encodedUrl}")
                    Toast.makeText(activity.applicationContext, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show()
                }
                // ERROR_UNKNOWN leaves the page as it is and shows no toast.
                ERROR_UNKNOWN -> return
                else -> {
                    // Any other error reloads defUrl and shows a toast; defUrl failing itself is not
                    // reloaded again, which would loop.
                    if (errorUrl != activity.defUrl) view.loadUrl(activity.defUrl)
                    Toast.makeText(activity.applicationContext, "Anda harus terhubung dengan internet", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
