/*
 * Records the total stars earned in one app, keyed by appId.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileProgressAppDto(
    var appId: String,
    var starTotal: Int
)
