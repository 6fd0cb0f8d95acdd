/*
 * Combines several config providers into one lookup, asking the most recently added provider
 * first.
 */
package app.config

class ChainedConfigProvider : ConfigProvider {
    private val providers = ArrayList<ConfigProvider>()

    fun addProvider(configProvider: ConfigProvider) {
        providers.add(configProvider)
    }

    // Later providers take precedence; the first non-empty value wins.
    override fun getValue(key: String, valueDefault: String): String {
        // Each provider gets an empty default, so an empty value falls through. With A added
        // before B, B's "" yields A's value; if no provider matches, valueDefault is returned.
        for (i in providers.size - 1 downTo 0) {
            val value = providers[i].getValue(key, "")
            if (value.length > 0) return value
        }

        return valueDefault
    }
}
