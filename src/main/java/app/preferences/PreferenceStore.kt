/*
 * Persistent string storage by key: reads fall back to a caller default, writes overwrite, and
 * remove clears a key.
 */
package app.preferences

/**
 * String values stored by key that outlive the process.
 */
interface PreferenceStore {
    /**
     * Returns the default when the key has never been stored or was removed.
     */
    fun getString(key: String, valueDefault: String): String

    fun putString(key: String, value: String)

    fun remove(key: String)
}
