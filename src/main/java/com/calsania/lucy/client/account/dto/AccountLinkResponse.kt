/*
 * Reply to a link request, holding a list of link results and the user.
 */
package com.calsania.lucy.client.account.dto

data class AccountLinkResponse(
    var results: List<AccountLinkResultDto>,
    val user: UserDto
)
