/*
 * The animation flag is stored but never read, so progress changes at once, unlike the library,
 * where it animates changes.
 */
package antonkozyriatskyi.circularprogressindicator

// Stand-in for the circular progress view library, which no registry here serves: draws a track
// circle and the arc of progress / max, with only the members the app calls.

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f; color = Color.LTGRAY }
    private val arc = Paint(track).apply { color = Color.rgb(0x2E, 0x7D, 0x32) }
    private val bounds = RectF()
    private var animationEnabled = false
    var progress = 0.0
        private set
    var maxProgress = 100.0
        private set

    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    fun setProgress(current: Double, max: Double) {
        progress = current.coerceIn(0.0, max)
        maxProgress = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = track.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawOval(bounds, track)
        if (maxProgress > 0) canvas.drawArc(bounds, -90f, (360 * progress / maxProgress).toFloat(), false, arc)
    }
}
