package com.calsania.rooplay.view.profileselect.adapter

import androidx.annotation.DrawableRes

/**
 * A profile as the select list shows it: id, formatted name and the avatar's drawable resource id.
 */
data class ProfileItem(
    val id: String,
    val name: String,
    @param:DrawableRes @field:DrawableRes val avatar: Int
)
