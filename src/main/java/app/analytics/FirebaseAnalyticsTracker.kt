/*
 * Sets up Firebase Analytics once, then forwards user ids, user properties and events to it.
 * initialize reads the enable flag from config, picks a user id, creates the FirebaseAnalytics
 * instance and passes the id through setUserId, which also saves it to preferences so later runs
 * reuse it. Every other call dereferences the instance with !!, so initialize must run first.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.config.ConfigProvider
import app.events.AnalyticsEvents
import app.logging.Logger
import app.preferences.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.UUID

class FirebaseAnalyticsTracker(
    private val config: ConfigProvider,
    private val preferences: PreferenceStore,
    private val logging: Logger,
    private val context: Context
) : AnalyticsEvents {
    /**
     * Null until initialize runs; isInitialized checks it so a second initialize does nothing.
     */
    private var analytics: FirebaseAnalytics? = null
    private var firebaseEnabled = true
    private var userId = ""

    override fun initialize() {
        logging.debug("firebase analytics provider Init")

        if (isInitialized()) return

        // Only the exact string "true" turns collection on; a missing key falls back to "false".
        firebaseEnabled = config.getValue("firebase.IsEnabled", "false") == "true"

        // First non-empty of: configured override, stored id, freshly generated id
        userId = listOf(readUserIdOverride(), readStoredUserId(), generateUserId())
            .first { id -> id.isNonEmpty() } ?: ""

        analytics = FirebaseAnalytics.getInstance(context)
        analytics!!.setAnalyticsCollectionEnabled(firebaseEnabled)
        // Goes through setUserId so the chosen id is also written back to preferences.
        setUserId(userId)

        logging.debug("firebase userId:[" + userId + "]")
    }

    fun isInitialized(): Boolean {
        return analytics != null
    }

    private fun String?.isNonEmpty(): Boolean {
        return this != null && length > 0
    }

    private fun readUserIdOverride(): String {
        return config.getValue("analytics.UserIdOverride", "")
    }

    private fun generateUserId(): String? {
        // Dropping the four dashes leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }
            .takeIf { it.isNonEmpty() }
    }

    private fun readStoredUserId(): String {
        return preferences.getString("analytics.UserId", "")
    }

    private fun storeUserId(userId: String) {
        preferences.putString("analytics.UserId", userId)
    }

    override fun setUserId(id: String) {
        // An empty id is logged and ignored, so both the Firebase id and the stored id stay as
        // they were.
        if (!id.isNonEmpty()) {
            logging.error("invalid user id" + id)
            return
        }

        analytics!!.setUserId(id)
        storeUserId(id)
    }

    override fun setUserProperty(key: String, value: String) {
        analytics!!.setUserProperty(key, value)
    }

    override fun logEvent(name: String, parameters: Map<String, String>) {
        // Keys and the event name are lowercased with the root locale, so "Screen_View" and
        // "screen_view" are logged as the same event.
        val params = Bundle()
        parameters.forEach { (key, value) ->
            params.putString(key.lowercase(Locale.ROOT), value)
        }
        analytics!!.logEvent(name.lowercase(Locale.ROOT), params)
    }
}
