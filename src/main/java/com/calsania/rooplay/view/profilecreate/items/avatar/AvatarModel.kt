package com.calsania.rooplay.view.profilecreate.items.avatar

import androidx.annotation.DrawableRes

/**
 * An avatar def by id, with its drawable resource id and whether it is the chosen one.
 */
data class AvatarModel(
    val id: String,
    @param:DrawableRes @field:DrawableRes val icon: Int,
    val isSelected: Boolean
)
