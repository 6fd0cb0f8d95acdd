package com.calsania.lucy.client.rpuser.dto

/**
 * path is the name of the avatar's image.
 */
data class RpUserAvatarDefDto(
    var id: String,
    var path: String
)
