package com.norreria.withlogin

import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun unknownDeviceGetsTheLoginPageAndALockedDrawer() {
        val activity = launchMain()
        val url = activity.webView.lastUrl()!!
        assertTrue(url, url.startsWith("file:///android_asset/login.html?defid=${activity.defID}&mainurl=https%3A%2F%2Fh1.server.example"))
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
    }
}
