package com.calsania.lucy.client.rpuser.dto

/**
 * bonusStars are the profile's stars left after the redeem, progress the category's new progress.
 */
data class RpUserBonusStarRedeemResponse(
    var result: String,
    var bonusStars: List<RpUserProfileBonusStarDto>,
    var progress: RpUserProfileProgressAppCategoryDto
)
