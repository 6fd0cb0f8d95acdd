/*
 * Mutable state for one interest tile: background and icon drawable resources, plus its selection
 * flag.
 */
package com.calsania.rooplay.view.profilecreate.interest

import androidx.annotation.DrawableRes

data class InterestModel(
    var id: String,
    @param:DrawableRes @field:DrawableRes var background: Int,
    @param:DrawableRes @field:DrawableRes var icon: Int,
    var isSelected: Boolean
)
