/*
 * Resolves a resource reference string to its integer id through the platform's lookup by name,
 * splitting an optional "@type/" prefix from the entry name.
 */
package app.core.ui

import android.content.Context

/**
 * Finds the app's resources by name at run time.
 */
class AppSession(val context: Context) {

    /**
     * Takes "@type/name" (for example "@raw/splash") or a bare name, which is read as a drawable.
     * Returns 0 when no such resource exists.
     */
    fun getResourceId(name: String): Int {
        var type = "drawable"
        var entry = name
        // Both "@" and "/" are needed; "@raw" alone stays a drawable named "@raw".
        if (name.startsWith("@") && name.contains("/")) {
            type = name.substring(1, name.indexOf("/"))
            entry = name.substring(name.indexOf("/") + 1)
        }
        // An empty entry, as from "" or "@raw/", returns 0 without a lookup.
        if (entry.isEmpty()) return 0

        return context.resources.getIdentifier(entry, type, context.packageName)
    }
}
