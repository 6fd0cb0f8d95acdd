/*
 * Looks up the back button and the title label once from the toolbar root and offers setters for
 * them; backButton is public, so screens can attach their own click handling.
 */
package com.calsania.rooplay.ui.header

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.calsania.rooplayfree.R

/**
 * Wraps a screen's toolbar view (R.id.toolbar), which holds the back button and the title.
 */
class ToolbarHeader(val root: View) {
    val backButton: ImageButton = root.findViewById(R.id.button_back)

    private val titleLabel: TextView = root.findViewById(R.id.label_toolbar_title)

    fun setBackButtonVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        titleLabel.text = title
    }
}
