/*
 * Reply to a logout request, holding a nullable result string with no result codes defined.
 */
package com.calsania.lucy.client.account.dto

data class AccountLogoutResponse(
    var result: String?,
)
