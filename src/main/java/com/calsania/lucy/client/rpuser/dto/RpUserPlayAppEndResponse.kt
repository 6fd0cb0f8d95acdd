/*
 * Holds the end-of-play result: the star change, updated app and category progress, a challenge
 * instance and bonus stars.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserPlayAppEndResponse(
    var result: String,

    var starDelta: Int,
    var appProgress: RpUserProfileProgressAppDto,
    var categoryProgress: List<RpUserProfileProgressAppCategoryDto>,

    var challengeInstance: RpUserChallengeInstanceDto,
    var bonusStars: List<RpUserProfileBonusStarDto>
)
