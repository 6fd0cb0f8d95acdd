/*
 * Holds one StubServer for every test in the JVM, started lazily on the first read of port. Before
 * each test, client.ServerUrl is pointed at it, so the app's requests reach it. The helpers launch
 * MainActivity, run the main looper while polling for a condition, find the screen the navigation
 * host shows now, and act on views as a user would, idling the looper afterwards so that posted
 * work runs.
 */
package com.calsania.rooplay.testing

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.calsania.rooplay.MainActivity
import com.calsania.rooplay.core.AppContainer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Base of the app's tests: the backend stand-in on 127.0.0.1, and the app pointed at it by config. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server = StubServer()
        /**
         * start(0) runs only once, on the first read, and the port it returns is the one written
         * into the URL.
         */
        val port: Int by lazy { server.start(0) }
    }

    @Before
    fun pointAtServer() {
        // Runs before every test, so a value a previous test changed is put back to the stub
        // server.
        AppContainer.get().runtimeConfig.put("client.ServerUrl", "http://127.0.0.1:$port/")
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The deadline is fixed before the first check, so time spent inside condition counts
        // toward the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The short sleep gives background threads time to finish before the looper is idled
            // again.
            Thread.sleep(20)
        }
    }

    /** The screen the navigation host shows now. */
    fun screen(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    fun waitForScreen(activity: FragmentActivity, name: String): Fragment {
        // The message text is built once, when waiting starts, so a timeout reports the screen
        // that was current at that moment.
        waitUntil("screen $name (now ${screen(activity)?.javaClass?.simpleName})") { screen(activity)?.javaClass?.simpleName == name }
        return screen(activity)!!
    }

    /** Taps the view as a user can: only when it is shown. */
    fun click(root: View, id: Int) {
        val view = root.findViewById<View>(id)
        // If the view is hidden, the failure names it by its resource entry name.
        assertTrue("view ${root.resources.getResourceEntryName(id)} is not shown", view.isShown)
        view.performClick()
        // Idling the looper lets any work the click posted run before the caller checks the
        // result.
        ShadowLooper.idleMainLooper()
    }

    /** The Back key, pressed while the dialog is shown. */
    fun pressBack(dialog: DialogFragment) {
        val decor = dialog.requireDialog().window!!.decorView
        // Sends a down event and then an up event, as a real key press would.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { decor.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        ShadowLooper.idleMainLooper()
    }

    fun type(root: View, id: Int, text: String) {
        // Sets the text directly, with no key events.
        root.findViewById<EditText>(id).setText(text)
    }
}
