/*
 * Challenge reply: a result string, the challenge definition and its instance.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileUpdateChallengeResponse(
    var result: String,
    var challengeDef: RpUserChallengeDefDto,
    var challengeInstance: RpUserChallengeInstanceDto,
)
