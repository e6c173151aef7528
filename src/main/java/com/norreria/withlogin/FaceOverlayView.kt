/*
 * Draws a decorative animation. A glowing green dot wanders inside a centred box, a line joins it
 * to the nearest box edge, and a random binary string fades in and out at that edge point.
 * startAnimation and stopAnimation set isActive and invalidate. While active, each onDraw draws,
 * moves the dot, steps the text alpha, and requests the next frame, so repeated onDraw calls drive
 * the animation. The box and the first dot positions are set in onSizeChanged.
 */
package com.norreria.withlogin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.sqrt
import kotlin.random.Random

class FaceOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var isActive = false
    /**
     * Changes by 10 each frame. fadeIn flips once it reaches 255 or more on the way up, or 0 or
     * less on the way down.
     */
    private var textAlpha = 0
    private val paintDot = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.FILL
        isAntiAlias = true
        setShadowLayer(12f, 0f, 0f, Color.GREEN)
    }

    private val paintLine = Paint().apply {
        color = Color.argb(200, 0, 255, 0)
        strokeWidth = 4f
        isAntiAlias = true
        setShadowLayer(10f, 0f, 0f, Color.GREEN)
    }

    private val paintText = Paint().apply {
        color = Color.GREEN
        textSize = 34f
        typeface = Typeface.MONOSPACE
        isAntiAlias = true
        alpha = 0
    }

    fun startAnimation() {
        isActive = true; invalidate() }
    fun stopAnimation() {
        isActive = false; invalidate() }

    private var dot = PointF()
    private var targetDot = PointF()

    /**
     * Shown until the dot first reaches a target. After that it is replaced by 8-digit strings
     * from randomCode.
     */
    private var currentCode = "101010"
    private val boxRect = RectF()
    private var fadeIn = true

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The box keeps the 400×600 proportion of a 1080×1920 reference. On a 720×1280 view it is
        // about 266.7×400, with left ≈ 226.7 and top = 440.
        val boxWidth = w / 1080f * 400f
        val boxHeight = h / 1920f * 600f
        val left = (w - boxWidth) / 2f
        val top = (h - boxHeight) / 2f
        boxRect.set(left, top, left + boxWidth, top + boxHeight)

        dot = randomDotInsideBox()
        targetDot = randomDotInsideBox()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // While inactive it draws nothing and posts no new frame, so the loop stays stopped until
        // startAnimation invalidates again.
        if (!isActive) return
        canvas.drawCircle(dot.x, dot.y, 10f, paintDot)

        val border = findBorderPoint(dot)
        canvas.drawLine(dot.x, dot.y, border.x, border.y, paintLine)

        paintText.alpha = textAlpha
        canvas.drawText(
            currentCode,
            border.x + 10f,
            border.y - 10f,
            paintText
        )

        moveDot()
        updateTextFade()
        // Schedules the next onDraw for the next display frame, which keeps the animation running.
        postInvalidateOnAnimation()
    }

    /**
     * Moves the dot 5 px per frame toward the target. Because the 6 px threshold exceeds the step,
     * the dot never passes the target. For example, at distance 8 it moves to 3, and on the next
     * frame a new target and code are picked while the dot stays still.
     */
    private fun moveDot() {
        val speed = 5f
        val dx = targetDot.x - dot.x
        val dy = targetDot.y - dot.y
        val dist = sqrt(dx * dx + dy * dy)

        if (dist < 6f) {
            targetDot = randomDotInsideBox()
            currentCode = randomCode()
            // Restarts the fade-in for the new code from whatever alpha is current.
            fadeIn = true
        } else {
            dot.x += (dx / dist) * speed
            dot.y += (dy / dist) * speed
        }
    }

    private fun updateTextFade() {
        if (fadeIn) {
            textAlpha += 10
            if (textAlpha >= 255) fadeIn = false
        } else {
            textAlpha -= 10
            if (textAlpha <= 0) fadeIn = true
        }
    }

    private fun randomCode(): String {
        // Eight characters, each randomly "1" or "0".
        return (1..8).joinToString("") { if (Random.nextBoolean()) "1" else "0" }
    }

    private fun randomDotInsideBox(): PointF {
        return PointF(
            boxRect.left + Random.nextFloat() * boxRect.width(),
            boxRect.top + Random.nextFloat() * boxRect.height()
        )
    }

    /**
     * Chooses the box edge closest to the dot. minByOrNull keeps the first minimum, so ties
     * resolve in the order top, bottom, left, right. For example, a dot 20 px below the top and 50
     * px from the left goes to (dot.x, top).
     */
    private fun findBorderPoint(dot: PointF): PointF {
        val distances = listOf(
            dot.y - boxRect.top,
            boxRect.bottom - dot.y,
            dot.x - boxRect.left,
            boxRect.right - dot.x
        )

        // The list always has four entries, so the `?: 0` fallback is never used.
        val minIdx = distances.indices.minByOrNull { distances[it] } ?: 0
        return when (minIdx) {
            0 -> PointF(dot.x, boxRect.top)
            1 -> PointF(dot.x, boxRect.bottom)
            2 -> PointF(boxRect.left, dot.y)
            else -> PointF(boxRect.right, dot.y)
        }
    }
}
