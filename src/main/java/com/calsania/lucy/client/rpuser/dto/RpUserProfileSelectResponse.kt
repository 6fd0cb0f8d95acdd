/*
 * Pairs a result string with the selected profile, which may be null.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileSelectResponse(
    var result: String,
    var profile: RpUserProfileDto?
)
