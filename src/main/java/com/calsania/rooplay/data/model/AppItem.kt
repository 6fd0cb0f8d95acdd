package com.calsania.rooplay.data.model

import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppDto

/**
 * One app as the lists and the play dialog show it: the catalogue entry, its categories, the
 * profile's progress in it and whether it is locked for this user.
 */
data class AppItem(
    val app: RpAppDto,
    val categories: List<RpAppCategoryDto>,
    val progress: RpUserProfileProgressAppDto,
    val locked: Boolean
)
