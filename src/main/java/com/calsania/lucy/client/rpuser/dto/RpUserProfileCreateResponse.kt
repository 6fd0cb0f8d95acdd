/*
 * Holds the result string and a profile, which may be null.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileCreateResponse(
    var result: String,

    var profile: RpUserProfileDto?
)
