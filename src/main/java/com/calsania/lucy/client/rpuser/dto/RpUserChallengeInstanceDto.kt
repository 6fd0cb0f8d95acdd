package com.calsania.lucy.client.rpuser.dto

/**
 * The profile's run at its challenge. dateEnd is local time, "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
data class RpUserChallengeInstanceDto(
    var starTotal: Int,
    var dateEnd: String
)
