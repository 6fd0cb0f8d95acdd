package com.calsania.rooplay.view.home.adapter.profile

import androidx.annotation.DrawableRes
import com.calsania.lucy.client.rpapp.dto.RpAppDto

/**
 * A category of the Me tab: the profile's progress in it (progress is the fraction of the current
 * level, 0 to 1) and the apps of the category the profile has earned stars in.
 */
data class ProfileCategoryItem(
    val categoryId: String,
    val title: String,
    val progress: Float,
    val level: Int,
    @param:DrawableRes @field:DrawableRes val icon: Int,
    val apps: List<RpAppDto>
)
