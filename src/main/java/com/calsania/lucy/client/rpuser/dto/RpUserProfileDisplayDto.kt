/*
 * Holds just a profile's id, name and avatar for display.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileDisplayDto(
    var id: String,
    var name: String,
    var avatar: String
)
