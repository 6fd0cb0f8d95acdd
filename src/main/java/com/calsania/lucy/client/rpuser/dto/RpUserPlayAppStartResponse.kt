/*
 * Holds the result string and star total returned when an app play starts.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserPlayAppStartResponse(
    var result: String,

    var starTotal: Int
)
