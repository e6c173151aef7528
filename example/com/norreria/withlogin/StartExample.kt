package com.norreria.withlogin

import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.norreria.withlogin.backend.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start with Robolectric as its host: starts the backend stand-in, launches MainActivity, lets it
 * settle and prints what it shows; then logs the device in as the login page would and starts it again.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val backend = BackendStandIn.start()
        val first = show("first start")
        val account = backend.accounts().first()
        backend.login(first.defID, account.user, account.password)
        println("logged in device ${first.defID} as ${account.user}")
        show("second start")
    }

    private fun show(title: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val header = activity.findViewById<NavigationView>(R.id.navigation_menu).getHeaderView(0)
            .findViewById<TextView>(R.id.textView1)
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        println("== $title")
        println("WebView loaded: ${shadowOf(activity.webView).lastLoadedUrl}")
        println("drawer locked: ${drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED}")
        println("header name: ${header.text}")
        return activity
    }
}
