/*
 * Support reply holding a result string and an error string.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserSupportResponse(
    var result: String,
    var error: String,
)
