package com.calsania.rooplay.view.home.library.tag

/**
 * icon and iconColor are drawable resource ids (0 when not looked up).
 */
data class TagItem(
    val id: String,
    val name: String,
    val icon: Int,
    val iconColor: Int,
    val learned: Boolean
)
