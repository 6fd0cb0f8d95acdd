/*
 * Reply carrying a result string, a user record and an account secret.
 */
package com.calsania.lucy.client.account.dto

data class GetUserResponse(
  var result: String,
  var user: UserDto,
  var accountSecret: String
) {
  /**
   * String constants for result values; because they are const members of a companion object, they
   * can be read directly as GetUserResponse.Success and so on.
   */
  companion object Result {
    const val Undefined = "Undefined"
    const val Success = "Success"
    const val FailureUnknown = "Failure_Unknown"
    const val FailureUnauthorized = "Failure_Unauthorized"
  }
}
