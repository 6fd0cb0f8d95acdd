/*
 * Wraps Resources so callers can look up a string by its resource id.
 */
package app.resources

import android.content.res.Resources
import androidx.annotation.StringRes

class StringResources(
    private val resources: Resources
) {
    fun getString(
        @StringRes id: Int
    ): String = resources.getString(id)
}
