package com.calsania.rooplay.view.bonus.ui.star

/**
 * One bonus star of the list, by star id.
 */
data class StarItem(val starId: String)
