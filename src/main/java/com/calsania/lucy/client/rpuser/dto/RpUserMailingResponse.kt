/*
 * The server's reply to the mailing request: a result string only.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserMailingResponse(
    var result: String
)
