package com.calsania.lucy.client.rpapp.dto

/**
 * How long one app was played, in milliseconds.
 */
data class RpAppStatDto(
    var appId: String,
    var duration: Int
)
