/*
 * The server's reply to the recent-apps report, holding only a result string.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserAppResponse(
    var result: String
)
