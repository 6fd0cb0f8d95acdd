/*
 * Declares string lookup by key, with a fallback that defaults to an empty string.
 */
package app.config

interface ConfigProvider {
    fun getValue(key: String, valueDefault: String = ""): String
}
