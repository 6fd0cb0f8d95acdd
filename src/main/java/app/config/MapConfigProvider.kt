/*
 * Keeps config values in an in-memory map. Storing null deletes the key, and looking up an absent
 * key returns the caller's default.
 */
package app.config

class MapConfigProvider() : ConfigProvider {
    private val values = LinkedHashMap<String, String>()

    operator fun get(key: String): String? = values[key]

    fun put(key: String, value: String?) {
        if (value == null) {
            remove(key)
            return
        }

        values[key] = value
    }

    override fun getValue(key: String, valueDefault: String): String {
        if (!values.containsKey(key)) return valueDefault
        return get(key) ?: valueDefault
    }

    fun remove(key: String) {
        values.remove(key)
    }
}
