/*
 * Describes one error entry by its domain, reason and message.
 */
package com.calsania.lucy.client.common.dto

data class GooglePlayErrorResponse(
        var domain: String,
        var reason: String,
        var message: String
)
