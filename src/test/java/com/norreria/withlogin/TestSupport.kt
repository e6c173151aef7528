package com.norreria.withlogin

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.norreria.withlogin.backend.BackendStandIn
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; the app's OkHttp callbacks post back to it from their threads. */
fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        // Sleeping between pumps gives the network threads time to finish and post their
        // callbacks.
        Thread.sleep(10)
    }
}

fun WebView.lastUrl(): String? = shadowOf(this).lastLoadedUrl

/** Starts MainActivity against a fresh backend stand-in, its device logged in as [loggedInAs] if given. */
fun launchMain(loggedInAs: String? = null, intent: Intent? = null): MainActivity {
    val backend = BackendStandIn.start().apply { reset() }
    if (loggedInAs != null) {
        // The device id is made on the first start; log it in as the login page would, then start again.
        val first = startMain(null)
        // first throws when loggedInAs has no entry in the accounts file.
        backend.login(first.defID, loggedInAs, backend.accounts().first { it.user == loggedInAs }.password)
    }
    return startMain(intent)
}

private fun startMain(intent: Intent?): MainActivity {
    // setup() runs create, start and resume, so the first page load is already under way before
    // the wait.
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitFor("first page") { activity.webView.lastUrl() != null }
    return activity
}
