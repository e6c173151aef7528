/*
 * Shows a bottom-sheet speech capture that starts listening as soon as its view is created and
 * reports one string to a registered callback before dismissing itself. A main-thread handler runs
 * a 10-second no-speech timeout from onReadyForSpeech and a 1.5-second switch to the ready look.
 * Speech, a result or an error cancels the timeout. Results pass through convertVerbalToNumber,
 * which turns Indonesian number words into digits, and text up to the last "selesai" is split off.
 * onDestroyView clears the handler and destroys the recognizer.
 */
package com.norreria.withlogin

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

class VoiceInputBottomSheet : BottomSheetDialogFragment() {
    private lateinit var micButton: ImageButton
    private lateinit var recognizer: SpeechRecognizer
    private lateinit var recognizerIntent: Intent
    private lateinit var waveView: VoiceWaveView
    /**
     * Stays null until setOnResultListener is called; every invocation uses ?. so an unset
     * listener silently drops the outcome.
     */
    private var onResult: ((String) -> Unit)? = null
    //properti untuk timeout; it also holds the 1.5 s ready switch, so both go with the view
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Fires 10 s after onReadyForSpeech unless speech begins, a result arrives or an error arrives
     * first. It then reports "Tidak ada suara" and closes the sheet.
     */
    private val timeoutRunnable = Runnable {
        // Cancelled, not stopped: a stopped recognizer would still report a result or an error.
        recognizer.cancel()
        waveView.setListening(false)
        Toast.makeText(context, "Tidak ada suara", Toast.LENGTH_SHORT).show()
        onResult?.invoke("Tidak ada suara")
        dismiss()
    }

    /**
     * Set this before the sheet is shown, since onCreateView starts recognition immediately.
     */
    fun setOnResultListener(listener: (String) -> Unit) {
        onResult = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Reuses the activity's layout, so it must contain the ids voiceButton, voiceWave and
        // rootLayout.
        val view = inflater.inflate(R.layout.activity_voice_input, container, false)
        micButton = view.findViewById(R.id.voiceButton)
        waveView = view.findViewById(R.id.voiceWave)
        val rootLayout = view.findViewById<View>(R.id.rootLayout)


        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                Log.d("VoiceInput", "Siap mendengarkan...")
                // The timer starts only when the recognizer is ready, so startup delay does not
                // count toward the 10 s.
                timeoutHandler.postDelayed(timeoutRunnable, 10000)
            }

            override fun onBeginningOfSpeech() {
                waveView.setListening(true)
                // Once speech begins, only a result or an error can end the sheet.
                timeoutHandler.removeCallbacks(timeoutRunnable)
            }

            override fun onEndOfSpeech() {
                waveView.setListening(false)
            }

            override fun onResults(results: Bundle) {
                timeoutHandler.removeCallbacks(timeoutRunnable)
                val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                val text = matches?.firstOrNull() ?: ""
                Log.d("VoiceInput", "Result: $text")
                val textLower = text.lowercase()
                // Conversion works on lowercased text, so the "selesai" search below matches
                // however the recognizer capitalized it.
                val convertedText = convertVerbalToNumber(text)
                if (text.isBlank()) {
                    onResult?.invoke("Tidak ada suara")
                } else if (textLower.contains("selesai")) {
                    val beforeKeyword = convertedText.substringBeforeLast("selesai", "").trim()
                    if (convertedText.isNotEmpty()) {
                        onResult?.invoke(if (beforeKeyword.isEmpty()) "Selesai" else beforeKeyword)
                    } else {
                        onResult?.invoke("Selesai")
                    }
                } else {
                    onResult?.invoke(convertedText)
                }
                // Every branch above reports exactly one string before the sheet closes.
                dismiss()
            }

            override fun onError(error: Int) {
                timeoutHandler.removeCallbacks(timeoutRunnable)
                Toast.makeText(context, "Error: $error", Toast.LENGTH_SHORT).show()
                // Errors reach the listener as "Error <code>", so the caller always gets a string
                // and must tell outcomes apart by content.
                onResult?.invoke("Error $error")
                dismiss()
            }

            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })

        waveView.setListening(false)

        // This is posted on the same handler as the timeout, so onDestroyView also removes it. It
        // turns the wave on after 1.5 s whether or not speech has started.
        timeoutHandler.postDelayed({
            rootLayout.setBackgroundResource(R.drawable.bg_gradient_ready)
            waveView.setListening(true)
        }, 1500) // delay 1.5 detik

        micButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Ends the session still running, which would make the new one fail as busy.
                    recognizer.cancel()
                    recognizer.startListening(recognizerIntent)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    recognizer.stopListening()
                    true
                }
                else -> false
            }
        }
        // Listening begins without a press; the button only restarts or stops it.
        recognizer.startListening(recognizerIntent)
        return view
    }

    /**
     * Lowercases the whole input and replaces each whole-word number phrase with its digits.
     * Compound numbers are not summed: "dua puluh lima" becomes "20 5". Words outside the map,
     * such as "tiga ratus", stay as text.
     */
    fun convertVerbalToNumber(input: String): String {
        val verbalNumbers = mapOf(
            "nol" to "0",
            "kosong" to "0",
            "satu" to "1",
            "dua" to "2",
            "tiga" to "3",
            "empat" to "4",
            "lima" to "5",
            "enam" to "6",
            "tujuh" to "7",
            "delapan" to "8",
            "sembilan" to "9",
            "sepuluh" to "10",
            "sebelas" to "11",
            "dua belas" to "12",
            "tiga belas" to "13",
            "empat belas" to "14",
            "lima belas" to "15",
            "enam belas" to "16",
            "tujuh belas" to "17",
            "delapan belas" to "18",
            "sembilan belas" to "19",
            "dua puluh" to "20",
            "tiga puluh" to "30",
            "empat puluh" to "40",
            "lima puluh" to "50",
            "enam puluh" to "60",
            "tujuh puluh" to "70",
            "delapan puluh" to "80",
            "sembilan puluh" to "90",
            "seratus" to "100",
            "dua ratus" to "200",
            "seribu" to "1000",
            "dua ribu" to "2000",
            "tiga ribu" to "3000"
        )

        var result = input.lowercase()
        // Longest phrases go first so "dua belas" becomes "12" rather than "2 belas". The word
        // boundaries stop "dua" from matching inside longer words.
        for ((word, digit) in verbalNumbers.entries.sortedByDescending { it.key.length }) {
            val pattern = Regex("\\b$word\\b") // whole word match
            result = result.replace(pattern, digit)
        }

        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending timeout and ready switch keeps them from touching the destroyed
        // recognizer or view.
        timeoutHandler.removeCallbacksAndMessages(null)
        // This runs after the pending callbacks are removed, so none can reach the recognizer once
        // it is destroyed.
        recognizer.destroy()
    }
}
