/*
 * Supplies the shadow for dragging a star: a square of size pixels with the touch point at its
 * centre, drawing the image when one is given.
 */
package com.calsania.rooplay.view.bonus.ui

import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.calsania.rooplay.core.AppContainer

/**
 * The picture under the finger while a star is dragged: the drawable drawn size pixels square,
 * held at its centre.
 */
class DragShadow(@DrawableRes imageRes: Int, private val size: Int) : View.DragShadowBuilder() {
    /**
     * Resource id 0 means no image, so the shadow is an empty square.
     */
    private val drawable =
        if (imageRes == 0) null else ContextCompat.getDrawable(AppContainer.get().appSession.context, imageRes)

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        outShadowSize.set(size, size)
        // The touch point is centred, so a size of 96 puts the finger at 48,48.
        outShadowTouchPoint.set(size / 2, size / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        drawable?.setBounds(0, 0, size, size)
        drawable?.draw(canvas)
    }
}
