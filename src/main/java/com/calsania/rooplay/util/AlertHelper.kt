/*
 * One entry point for error popups from any fragment, handing off to ErrorDialog.
 */
package com.calsania.rooplay.util

import androidx.fragment.app.Fragment
import com.calsania.rooplay.dialog.ErrorDialog

object AlertHelper {
    /**
     * Shows message in an ErrorDialog. The title is the dialog's errorCode, which the dialog
     * reports under the "ErrorDialog" result key when closed; the dialog goes to the fragment's
     * parent fragment manager, where the fragment's own setFragmentResultListener listens.
     */
    fun showAlert(fragment: Fragment, title: String, message: String) {
        // The tag "ErrorDialog" lets the fragment manager find the shown dialog by tag.
        ErrorDialog.newInstance(title, message).show(fragment.parentFragmentManager, "ErrorDialog")
    }
}
