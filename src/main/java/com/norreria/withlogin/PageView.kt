package com.norreria.withlogin

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one page or image link (extra "keyUrl") that MainWebViewClient opened outside the main
 * WebView.
 */
class PageView : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.page_view)

        val url = intent.getStringExtra("keyUrl")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain client keeps followed links inside this WebView instead of opening a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }
}
