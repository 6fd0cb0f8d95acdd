/*
 * Groups an overall numeric code and message with the list of individual error entries.
 */
package com.calsania.lucy.client.common.dto

data class GooglePlayErrorsResponse(
        var errors: List<GooglePlayErrorResponse>,
        var code: Int,
        var message: String
)
