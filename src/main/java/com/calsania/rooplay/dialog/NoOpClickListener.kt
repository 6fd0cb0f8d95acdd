package com.calsania.rooplay.dialog

import android.view.View

/**
 * A single stateless instance, shared by every dialog.
 */
object NoOpClickListener : View.OnClickListener {
    // Consumes the click so it does not reach the dialog's root view.
    override fun onClick(v: View) {
    }
}
