/*
 * Adapts a progress bar view to fractional progress and swappable drawables. Both setters do
 * nothing when the wrapped view is not a ProgressBar.
 */
package com.calsania.rooplay.widget.progress

import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * Wraps a horizontal ProgressBar from a layout.
 */
class ProgressBarView(private val view: View) {

    fun getView(): View = view

    /**
     * Takes the filled part as a fraction, 0 to 1; values outside are clamped.
     */
    fun setProgress(progress: Float) {
        val bar = view as? ProgressBar ?: return
        val fraction = if (progress.isNaN()) 0f else progress.coerceIn(0f, 1f)
        // With max 100, 0.37 gives 37; 1.5 is clamped to 1 and gives 100; NaN gives 0.
        bar.progress = (fraction * bar.max).roundToInt()
    }

    /**
     * A resource id of 0 (not found) leaves the current drawable.
     */
    fun setDrawable(resId: Int) {
        val bar = view as? ProgressBar ?: return
        if (resId == 0) return

        val drawable = ContextCompat.getDrawable(view.context, resId) ?: return
        // Keeps the value shown: a new drawable starts from its own level.
        val progress = bar.progress
        bar.progressDrawable = drawable
        // Setting the same value again would not update the new drawable, so stepping through 0
        // forces the level onto it.
        bar.progress = 0
        bar.progress = progress
    }
}
