/*
 * Checks that the bootstrap screen's version label shows a client.Version set through runtime
 * config before the app is launched.
 */
package com.calsania.rooplay.core

import android.widget.TextView
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** Screens reading config and stored preferences through the container. */
class ContainerScreensTest : AppTest() {

    @Test
    fun bootstrapShowsTheConfiguredVersion() {
        // Set before launch, so the bootstrap screen reads 7 instead of the value from the
        // resources.
        AppContainer.get().runtimeConfig.put("client.Version", "7")
        // No server there, so the start screen stays (it moves on as soon as a health check answers).
        AppContainer.get().runtimeConfig.put("client.ServerUrl", "http://127.0.0.1:1")
        // The !! makes the test fail at once if the navigation host shows no screen.
        val bootstrap = screen(launch().get())!!
        assertEquals("BootstrapFragment", bootstrap.javaClass.simpleName)
        assertEquals("Version 7", bootstrap.requireView().findViewById<TextView>(R.id.label_version)!!.text.toString())
    }
}
