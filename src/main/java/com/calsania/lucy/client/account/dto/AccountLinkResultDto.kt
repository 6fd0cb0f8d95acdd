/*
 * Holds one link outcome as a string code.
 */
package com.calsania.lucy.client.account.dto

data class AccountLinkResultDto(
    var result: String
) {
    /**
     * Known values for result; since result is a plain String, codes outside this set are not
     * rejected.
     */
    companion object Result {
        const val Success = "SUCCESS"
        const val FailureAccountInUse = "ACCOUNT_ALREADY_IN_USE"
        const val FailureAuthenticationFailed = "AUTHENTICATION_FAILED"
        const val FailureInvalidEmail = "INVALID_EMAIL_ADDRESS"
    }
}
