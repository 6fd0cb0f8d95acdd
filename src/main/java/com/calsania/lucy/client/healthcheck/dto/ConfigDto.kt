/*
 * Holds the optional config block of a healthcheck response as separate key and value lists.
 */
package com.calsania.lucy.client.healthcheck.dto

data class ConfigDto(
    var Keys: List<String>,
    var Values: List<String>
)
