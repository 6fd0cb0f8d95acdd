package com.calsania.lucy.client.rpuser.dto

/**
 * Earn requirementStarCount stars of requirementStarId or higher in the requirement category to
 * win rewardStarCount bonus stars of rewardStarId.
 */
data class RpUserChallengeDefDto(
    var requirementCategoryId: String,
    var requirementStarId: String,
    var requirementStarCount: Int,
    var rewardStarId: String,
    var rewardStarCount: Int
)
