/*
 * Writes debug and error messages to logcat under a settable tag. A new instance starts disabled,
 * so nothing is logged until setEnabled(true) is called.
 */
package app.logging

import android.util.Log

class LogcatLogger() : Logger {
    private var enabled = false
    private var tag = ""

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    override fun debug(message: String?) {
        log(Log.DEBUG, message)
    }

    override fun error(message: String?) {
        log(Log.ERROR, message)
    }

    private fun log(level: Int, message: String?) {
        if (!enabled) return
        // Null or empty messages are dropped even while logging is enabled.
        if (message.isNullOrEmpty()) return

        Log.println(level, tag, message)
    }

}
