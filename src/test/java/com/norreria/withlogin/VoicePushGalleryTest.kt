/*
 * Robolectric tests for voice input, push notifications and the gallery fragment. Voice tests open
 * the VoiceInput sheet through WebAppInterface.cekSuara, feed shadow recognizer callbacks and read
 * the javascript:handleVoice URL the WebView last loaded. Push tests hand a RemoteMessage to
 * MyFirebaseMessagingService and replay the notification's tap intent into MainActivity.
 */
package com.norreria.withlogin

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import com.norreria.withlogin.ui.gallery.GalleryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoicePushGalleryTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    private fun heard(vararg s: String) =
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*s)) }

    /**
     * Opens the sheet and checks it is listening before any callback arrives. It then delivers the
     * recognizer events in hear and returns the URL the page loaded once the looper settles.
     */
    private fun sheetAnswer(a: MainActivity, hear: ShadowSpeechRecognizer.() -> Unit): String {
        WebAppInterface(a, a.webView).cekSuara()
        idle()
        assertNotNull(a.supportFragmentManager.findFragmentByTag("VoiceInput"))
        assertNotNull("listening at once", recognizer().lastRecognizerIntent)
        recognizer().hear()
        idle()
        return a.webView.lastUrl()!!
    }

    @Test
    fun voiceSheetSendsTheSpokenNumberToThePage() {
        val a = launchMain()
        // With "dua belas selesai" the page must get only the number, 12, and not the trailing
        // word.
        assertEquals("javascript:handleVoice('12')", sheetAnswer(a) { triggerOnResults(heard("dua belas selesai")) })
    }

    @Test
    fun voiceSheetConvertsWordsAndReportsSilenceAndErrors() {
        val a = launchMain()
        fun said(hear: ShadowSpeechRecognizer.() -> Unit) =
            sheetAnswer(a, hear).removePrefix("javascript:handleVoice('").removeSuffix("')")
        // Expected traces: "Tiga Puluh" gives 30 whatever its case, a lone "selesai" comes back as
        // "Selesai", and an empty result list reports "Tidak ada suara".
        assertEquals("30", said { triggerOnResults(heard("Tiga Puluh")) })
        assertEquals("Selesai", said { triggerOnResults(heard("selesai")) })
        assertEquals("Tidak ada suara", said { triggerOnResults(heard()) })
        lateinit var root: View
        // The root view is taken inside the block, while the sheet is still open, so it can be
        // checked after the error closes it.
        assertEquals("Error 7", said {
            root = a.supportFragmentManager.findFragmentByTag("VoiceInput")!!.requireView().findViewById(R.id.rootLayout)
            triggerOnError(7)
        })
        val background = root.background
        // Two seconds after the error the background must still be the same object, so no delayed
        // ready-state change reaches a closed sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertSame("no ready switch once closed", background, root.background)
        // Ready for speech followed by ten silent seconds must end in "Tidak ada suara".
        assertEquals("Tidak ada suara", said {
            triggerOnReadyForSpeech(Bundle())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        })
    }

    @Test
    fun voiceActivityListensWhileHeldAndReturnsTheFirstPhrase() {
        val act = Robolectric.buildActivity(VoiceInputActivity::class.java).setup().get()
        val button = act.findViewById<View>(R.id.voiceButton)
        // ACTION_DOWN must start a recognize-speech request. ACTION_UP and the results must then
        // finish the activity with result code 107, putting only the first phrase, "halo dunia",
        // in textVoice.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer().lastRecognizerIntent.action)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1f, 1f, 0))
        recognizer().triggerOnResults(heard("halo dunia", "halo"))
        idle()
        assertTrue(act.isFinishing)
        assertEquals(107, shadowOf(act).resultCode)
        assertEquals("halo dunia", shadowOf(act).resultIntent.getStringExtra("textVoice"))
    }

    @Test
    fun systemRecognizerResultReachesThePage() {
        val a = launchMain()
        val data = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("halo"))
        val ask = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // A RESULT_OK answer to request code 108 must pass the recognized text to the page through
        // handleVoice.
        a.startActivityForResult(ask, 108)
        shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_OK, data)
        assertEquals("javascript:handleVoice('halo')", a.webView.lastUrl())
    }

    private fun push(vararg data: Pair<String, String>): android.app.Notification {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("x@fcm").setData(mapOf(*data)).build())
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() requires every message to be posted under one notification: the test below
        // pushes twice and still expects exactly one.
        return shadowOf(nm).allNotifications.single()
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsPage() {
        // The second push replaces the first, so only title T, body B and url stnk must remain.
        push("title" to "S", "url" to "pool")
        val n = push("title" to "T", "body" to "B", "url" to "stnk")
        assertEquals("T", shadowOf(n).contentTitle)
        assertEquals("B", shadowOf(n).contentText)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The replayed tap, in a logged-in MainActivity, must turn url stnk into the page
        // parameter of the mkt2 index.
        val a = launchMain(loggedInAs = "budi", intent = tap)
        assertEquals("https://h1.server.example/android/mkt2/index.php?page=stnk", a.webView.lastUrl())
    }

    @Test
    fun pushWithoutTitleIsTitledNotifikasi() {
        assertEquals("Notifikasi", shadowOf(push("body" to "B")).contentTitle)
    }

    @Test
    fun galleryFragmentShowsItsText() {
        // A plain FragmentActivity host checks the fragment apart from MainActivity. commitNow
        // creates its view before the lookup.
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, GalleryFragment()).commitNow()
        assertEquals("This is gallery Fragment", act.findViewById<TextView>(R.id.text_gallery).text.toString())
    }
}
