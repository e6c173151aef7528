/*
 * When a page finishes loading, it stops the pull-to-refresh spinner and hides the progress bar.
 * It does not intercept URLs or react to load errors.
 */
package com.norreria.withlogin

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshWebViewClient(
    private val swipeRefresh: SwipeRefreshLayout,
    private val progressBar: ProgressBar
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        swipeRefresh.isRefreshing = false
        progressBar.visibility = View.GONE
    }
}
