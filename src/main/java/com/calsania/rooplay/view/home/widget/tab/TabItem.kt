/*
 * Holds one tab's display data, read through accessor methods; only the two icons can be replaced
 * after construction, while title, background and selected stay as given.
 */
package com.calsania.rooplay.view.home.widget.tab

/**
 * One home tab: its title, and drawable ids for its icon when selected and when not, and for its
 * background. The icons can change (the Me tab shows the profile's avatar).
 */
class TabItem(
    private val title: String,
    val selected: Boolean,
    private var selectedIcon: Int,
    private var normalIcon: Int,
    private val background: Int
) {
    fun title() = title
    fun selectedIcon() = selectedIcon
    fun normalIcon() = normalIcon
    fun background() = background

    fun setSelectedIcon(icon: Int) {
        selectedIcon = icon
    }

    fun setNormalIcon(icon: Int) {
        normalIcon = icon
    }
}
