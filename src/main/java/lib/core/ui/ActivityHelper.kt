/*
 * Starts an ACTION_VIEW intent for an address from a fragment. Blank addresses are skipped, and
 * the not-found error is swallowed when no app can handle the address.
 */
package lib.core.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object ActivityHelper {
    /**
     * Opens the address in whatever app handles it (browser, store). An empty address, or one that
     * no installed app handles, does nothing.
     */
    fun openUrl(fragment: Fragment, url: String) {
        if (url.isBlank()) return

        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // nothing to open it with
        }
    }
}
