package com.calsania.rooplay.view.profilecreate.items.age

/**
 * An age def by id ("0" to "4", one per age button) and whether it is the chosen one.
 */
data class AgeModel(
    val id: String,
    val selected: Boolean
)
