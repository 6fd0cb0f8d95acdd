/*
 * Reply pairing a list of unlink results with a user record.
 */
package com.calsania.lucy.client.account.dto

data class AccountUnlinkResponse(
  var results: List<AccountUnlinkResultDto>,
  var user: UserDto
)
