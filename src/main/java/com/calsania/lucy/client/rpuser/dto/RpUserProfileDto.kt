/*
 * Bundles one user profile's identity, chosen interests, app lists, per-app and per-category
 * progress, bonus stars and challenge data.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileDto(
    var id: String,
    var name: String,
    var ageId: String,
    var avatar: String,
    var interestIds: List<String>,
    var favouriteAppIds: List<String>?,
    var recentAppIds: List<String>?,
    var appProgress: List<RpUserProfileProgressAppDto>?,
    var categoryProgress: List<RpUserProfileProgressAppCategoryDto>?,
    var bonusStars: List<RpUserProfileBonusStarDto>,
    var challengeDef: RpUserChallengeDefDto,
    var challengeInstance: RpUserChallengeInstanceDto
)
