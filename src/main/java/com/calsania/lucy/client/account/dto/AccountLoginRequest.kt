/*
 * Request body sent as POST to /login; every field defaults to null or false.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath (
    Method = "POST",
    Uri = "/login"
)
data class AccountLoginRequest(
    var createAccountIfNotExists: Boolean = false,
    var userId: String? = null,
    var sha1SecretSalt: String? = null,
    var accountSecret: String? = null,

    var externalAuth: ExternalAuthenticationDto? = null,
    var authToLink: List<ExternalAuthenticationDto>? = null
)
