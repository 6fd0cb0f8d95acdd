/*
 * Reply to a login request, where result is compared against the Result codes below and the other
 * fields are nullable.
 */
package com.calsania.lucy.client.account.dto

data class AccountLoginResponse (
    var result: String,
    var user: UserDto?,
    var accountSecret: String?,
    var sessionToken: String?,
    var relativeSessionTokenExpiry: String?
) {
    /**
     * Codes expected in result; Undefined is listed alongside the success and failure codes.
     */
    companion object Result {
        const val Undefined = "Undefined"
        const val Success = "Success"
        const val FailureInvalidLogin = "Failure_Invalid_Login"
        const val FailureInvalidAuthentication = "Failure_Invalid_RHI_Authentication"
        const val FailureInvalidAccountSecret = "Failure_Invalid_Account_Secret"
        const val FailureInvalidAccessToken = "Failure_Invalid_Access_Token"
    }
}
