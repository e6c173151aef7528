/*
 * Draws vertical bars centred on the middle line, their half-heights following a sine curve times
 * a shared amplitude. A repeating animator sets a new random amplitude on each frame and
 * invalidates so onDraw repaints. Attaching starts the animator only if setListening last passed
 * true, and detaching cancels it.
 */
package com.norreria.withlogin

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

class VoiceWaveView @JvmOverloads constructor(

    context: Context,

    attrs: AttributeSet? = null

) : View(context, attrs) {



    private val paint = Paint().apply {

        color = Color.WHITE

        strokeWidth = 6f

        isAntiAlias = true

    }



    private var amplitude = 0f



    // What setListening last asked for: attaching starts the animator only while it holds.
    private var listening = true



    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {

        duration = 500

        repeatMode = ValueAnimator.REVERSE

        repeatCount = ValueAnimator.INFINITE



        addUpdateListener {

            // The animated fraction is ignored; a height of 200 gives a random amplitude from 0 up
            // to, but not including, 100.
            amplitude = (Math.random() * height / 2).toFloat()

            invalidate()

        }

    }



    override fun onAttachedToWindow() {

        super.onAttachedToWindow()

        if (listening) animator.start()

    }



    override fun onDetachedFromWindow() {

        super.onDetachedFromWindow()

        animator.cancel()

    }



    override fun onDraw(canvas: Canvas) {

        val centerY = height / 2f



        for (x in 0..width step 20) {

            // Bars sit every 20 px; sin(x/50) repeats about every 314 px, so a negative y only
            // swaps the line's end points.
            val y = (sin(x / 50.0) * amplitude).toFloat()



            canvas.drawLine(

                x.toFloat(),

                centerY - y,

                x.toFloat(),

                centerY + y,

                paint

            )

        }

    }



    fun setListening(isListening: Boolean) {

        listening = isListening

        if (isListening) animator.start()

        else animator.cancel()

    }

}
