/*
 * Stores preferences in Android SharedPreferences, using a separate editor for each change.
 */
package app.preferences

import android.content.SharedPreferences

class SharedPreferencesStore(private val prefs: SharedPreferences) : PreferenceStore {

    override fun getString(key: String, valueDefault: String): String {
        return prefs.getString(key, valueDefault)!!
    }

    override fun putString(key: String, value: String) {
        val editor = prefs.edit()
        editor.putString(key, value)
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read right afterwards already sees the new value.
        editor.apply()
    }

    override fun remove(key: String) {
        val editor = prefs.edit()
        editor.remove(key)
        editor.apply()
    }

}
