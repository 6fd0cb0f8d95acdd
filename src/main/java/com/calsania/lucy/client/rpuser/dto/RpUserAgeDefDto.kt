package com.calsania.lucy.client.rpuser.dto

/**
 * One age band offered when a profile is created, e.g. id "1" named "4-5".
 */
data class RpUserAgeDefDto(
    var id: String,
    var name: String
)
