/*
 * Launches the app and waits until the same screen object has stayed current for more than two
 * seconds, giving up after 20 seconds. It then draws the window's decor view into a bitmap and
 * writes it out as a PNG.
 */
package com.calsania.rooplay

import android.graphics.Bitmap
import android.graphics.Canvas
import com.calsania.rooplay.testing.AppTest
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (tools/start): launches the launcher activity against the backend stand-in,
 * waits for the screen it settles on, prints it and saves a PNG of it. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launch().get()
        var last: Any? = null
        var since = System.currentTimeMillis()
        waitUntil("a screen that stays", 20000) {
            val now = screen(activity)
            // The check compares identity, so a fresh instance of the same fragment class restarts
            // the two-second clock.
            if (now !== last) { last = now; since = System.currentTimeMillis() }
            now != null && System.currentTimeMillis() - since > 2000
        }
        val root = activity.window.decorView
        // Bitmap.createBitmap rejects zero sizes, so a view that has not been laid out still gets
        // a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The start.png system property overrides the output path.
        val png = File(System.getProperty("start.png", "target/screen.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen reached: ${last!!.javaClass.simpleName}; picture: ${png.absolutePath}")
    }
}
