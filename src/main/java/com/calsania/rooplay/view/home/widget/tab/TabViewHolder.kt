/*
 * Binds one tab's title, background and icons to its view, and swaps the icon whenever the view's
 * selected state is set. bind stores both icons before anything else, so setSelected can pick the
 * right one, whether bind calls it or whoever changes tabs later does.
 */
package com.calsania.rooplay.view.home.widget.tab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calsania.rooplayfree.R

/**
 * Wraps one tab button (tab_play, tab_profile, tab_admin). The icon follows the selection; the
 * background is a selector on the selected state.
 */
class TabViewHolder(private val view: View) {
    private val iconView = view.findViewById<ImageView>(R.id.image_tab_icon)
    private val titleView = view.findViewById<TextView>(R.id.label_tab_title)

    private var selectedIcon = 0
    private var normalIcon = 0

    fun bind(title: String, selectedIcon: Int, normalIcon: Int, background: Int, onClicked: () -> Unit) {
        this.selectedIcon = selectedIcon
        this.normalIcon = normalIcon
        titleView.text = title
        view.setBackgroundResource(background)
        view.setOnClickListener { onClicked() }
        // Redraws with the view's existing selected flag, so a rebind keeps the current selection.
        setSelected(view.isSelected)
    }

    /**
     * Before the first bind both stored icons are 0.
     */
    fun setSelected(selected: Boolean) {
        view.isSelected = selected
        iconView.setImageResource(if (selected) selectedIcon else normalIcon)
    }
}
