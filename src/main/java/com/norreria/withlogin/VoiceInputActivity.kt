/*
 * Runs a press-and-hold speech capture screen that returns the first recognized phrase to the
 * activity that started it. onCreate builds one SpeechRecognizer and a free-form request intent,
 * then attaches a listener whose callbacks drive the wave view and deliver the result. Touching
 * the mic button starts listening and releasing it stops listening. The recognizer then reports
 * either a result, which closes the screen, or an error, which leaves it open for another try.
 * onDestroy releases the recognizer.
 */
package com.norreria.withlogin

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class VoiceInputActivity : AppCompatActivity() {

    private lateinit var micButton: ImageButton
    private lateinit var recognizer: SpeechRecognizer
    private lateinit var recognizerIntent: Intent
    private lateinit var voiceWave: VoiceWaveView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_input)
        voiceWave = findViewById(R.id.voiceWave)

        micButton = findViewById(R.id.voiceButton)

        // There is one recognizer for the activity's lifetime, reused for every press and
        // destroyed in onDestroy.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this)
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        }

        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle) {
                val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                // A missing or empty match list yields an empty string, so the caller still
                // receives a result.
                val text = matches?.firstOrNull() ?: ""
                Log.d("VoiceInput", "Heard: $text")
                val resultIntent = Intent()
                resultIntent.putExtra("textVoice", text)
                // The top match is returned under the key textVoice with result code 107, and the
                // screen then closes.
                setResult(107, resultIntent)
                finish()
            }

            override fun onError(error: Int) {
                // An error only shows its numeric code; the activity stays open, so the user can
                // press again.
                Toast.makeText(this@VoiceInputActivity, "Error: $error", Toast.LENGTH_SHORT).show()
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {
                // The wave animates only while the recognizer detects speech.
                voiceWave.setListening(true)
            }
            override fun onEndOfSpeech(){
                voiceWave.setListening(false)
            }
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        // Returning true on ACTION_DOWN consumes the touch so the matching UP or CANCEL reaches
        // this listener. stopListening lets the recognizer finish and still deliver onResults or
        // onError.
        micButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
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

    }

    override fun onDestroy() {
        super.onDestroy()
        recognizer.destroy()
    }
}
