/*
 * Reads config values from the app's string resources, using the key as a resource name in the
 * app's own package.
 */
package app.config.resources

import android.content.Context
import app.config.ConfigProvider

class ResourceConfigProvider(private val context: Context) : ConfigProvider {

    override fun getValue(key: String, valueDefault: String): String {
        val identifier: Int = context.resources.getIdentifier(key, "string", context.packageName)
        // getIdentifier returns 0 when no such string resource exists.
        if (identifier == 0) return valueDefault
        return context.getString(identifier)
    }

}
