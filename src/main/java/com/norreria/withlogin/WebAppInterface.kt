/*
 * Exposes methods that a page in the given WebView can call from JavaScript, each forwarding to
 * MainActivity. These calls arrive on a thread other than the UI thread. Some methods post their
 * work through a main-looper Handler or runOnUiThread, while others call the activity directly.
 * Photo requests pass a purpose prefix joined to the given id. loginSuccess stores the app name
 * before loading the home page.
 */
package com.norreria.withlogin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast

import java.util.Locale

/**
 * Bridge class untuk komunikasi antara JavaScript (WebView) dan Native (Kotlin).
 *
 * Kelas ini digunakan sebagai Javascript Interface agar fungsi-fungsi Kotlin
 * dapat dipanggil langsung dari halaman web yang berjalan di dalam [WebView].
 *
 * @property context Referensi [MainActivity] yang digunakan untuk mengakses
 *                   resource Android seperti database, camera, location, dan UI.
 * @property webView Instance WebView yang memuat halaman home setelah login berhasil.
 */
class WebAppInterface(
    private val context: MainActivity,
    private val webView: WebView
) {

    /**
     * Stores appName in the app column of every row of the login table, then loads the home page
     * URL. Only id goes through Uri.encode, so "a b" becomes "a%20b", while token and vName are
     * appended as they are.
     */
    @JavascriptInterface
    fun loginSuccess(id: String, appName: String) {

        // WebView.loadUrl must run on the UI thread, hence the post to the main looper.
        Handler(Looper.getMainLooper()).post {
            val db = context.dbase.writableDatabase
            // appName is a bound argument, so quotes in it do not change the statement.
            db.execSQL("UPDATE login SET app = ?", arrayOf<Any>(appName))
            db.close()
            Log.d("updatedb", "UPDATE login SET app = '"+appName+"'")
            val newUrl = context.defUrl+"?page=home&defid="+ Uri.encode(id) +"&keyapi="+context.token+"&ver="+context.vName
            Log.d("fullUrl ", newUrl)
            webView.loadUrl(newUrl)


        }
    }

    @JavascriptInterface
    fun logoutSuccess() {
        context.runOnUiThread {
            context.showLoginPage()
        }
    }

    /**
     * The four address parts reach cariGps unchanged and in the same order.
     */
    @JavascriptInterface
    fun bukamap(alamat: String, desa: String, kec: String, kota: String) {
        context.runOnUiThread{
            context.cariGps(alamat, desa, kec, kota)

        }
    }

    @JavascriptInterface
    fun serahterima(idsales: String) {
        context.runOnUiThread{context.prosesSerahterima(idsales)
        }
    }

    @JavascriptInterface
    fun rqCode() {
        context.runOnUiThread{
        }
    }

    @JavascriptInterface
    fun fotoAbsen() {
        context.openCamera("absen")
    }
    @JavascriptInterface
    fun fotoAbsenA() {
        context.openCamera("absenA")
    }
    /**
     * The tag is the prefix plus id, so id 7 gives "emp7". fotoDrv, fotoBdr and poolFoto differ
     * only in the prefix, while the fotoBast methods use the camera instead.
     */
    @JavascriptInterface
    fun fotoEmp(id: String) {
        context.openGalery("emp" + id)
    }
    @JavascriptInterface
    fun fotoDrv(id: String) {
        context.openGalery("drv" + id)
    }
    @JavascriptInterface
    fun fotoBdr(id: String) {
        context.openGalery("bdr" + id)
    }
    @JavascriptInterface
    fun fotoBastStnk(id: String) {
        Log.d("bast stnk:", id)
        context.openCamera("bastSTNK" + id)
    }
    @JavascriptInterface
    fun fotoBastBPKB(id: String) {
        Log.d("bast stnk:", id)
        context.openCamera("bastBPKB" + id)
    }
    @JavascriptInterface
    fun fotoBastBPKBlease(id: String) {
        Log.d("bast bpkb leasing:", id)
        context.openCamera("BPKBLease" + id)
    }

    @JavascriptInterface
    fun fotoKanvasing(id: String) {
        Log.d("kanvasing:", id)
        context.openCamera("kanv" + id)
    }

    @JavascriptInterface
    fun poolFoto(id: String) {
        Log.d("bast stnk:", id)
        context.openGalery("pool" + id)
    }
    /**
     * Only an exact, case-sensitive "STNK" takes the first branch; any other src, including "stnk"
     * or an empty string, requests "updatebpkb" plus id.
     */
    @JavascriptInterface
    fun fotoUpdateBSTK(src: String, id: String) {
        Log.d("update stnk:", id)
        if (src == "STNK"){
            context.openCamera("updatestnk" + id)
        }else{
            context.openCamera("updatebpkb" + id)
        }


    }
    @JavascriptInterface
    fun scanNopol(idTxt: String) {
        context.scanNopol(idTxt)
    }
    @JavascriptInterface
    fun onLogoutDone() {
        context.finish()
    }
    @JavascriptInterface
    fun scanQR(idTxt: String) {
        context.scanQRcode(idTxt)
    }

    /**
     * The last argument names the document type; kirimwaSTNK makes the same call with "STNK".
     */
    @JavascriptInterface
    fun kirimwaBPKB(id: String) {
        context.showConfirmDialog(
            context,
            "Kirim whatasapp",
            "Kirim tanda terima ini ke whatsapp konsumen?",
            id,
            "BPKB"
        )
    }

    @JavascriptInterface
    fun registrasi(idemp: String) {
        context.openRegisterActivity(idemp)
    }

    @JavascriptInterface
    fun attd() {
        context.openAttd()
    }

    /**
     * getCurrentLocation is posted to the main looper rather than called on the calling thread.
     */
    @JavascriptInterface
    fun ceklok() {
        Log.d("klik absen", "123")
        Handler(Looper.getMainLooper()).post{
            context.getCurrentLocation("absen")
        }
    }

    @JavascriptInterface
    fun kirimwaSTNK(id: String) {
        context.showConfirmDialog(
            context,
            "Kirim whatasapp",
            "Kirim tanda terima ini ke whatsapp konsumen?",
            id,
            "STNK"
        )
    }
    @JavascriptInterface
    fun cekSuara() {
        Log.d("tomol suara dikklik", "ya")
        context.runOnUiThread {
               // On API 31 and above the app's own voice sheet is shown; older devices fall back
               // to the system recognizer activity.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.showVoiceSheet()
            } else {
                val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                    putExtra(RecognizerIntent.EXTRA_PROMPT, "Ucapkan sesuatu...")
                }
                try {
                    // Request code 108 identifies this result when it returns to the activity; if
                    // no app handles the intent, a short toast is shown instead.
                    context.startActivityForResult(speechIntent, 108)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "Speech recognition tidak tersedia", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }
}
