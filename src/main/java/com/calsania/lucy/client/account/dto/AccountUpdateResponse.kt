/*
 * Reply to an account update: an overall result, display-name and user-name results, and the user.
 */
package com.calsania.lucy.client.account.dto

data class AccountUpdateResponse(
  var result: String,
  var displayNameChangeResult: String,
  var userNameChangeResult: String,
  var user: UserDto
)
