/*
 * Request body sent as POST to /users to create an account; every field has a default, so it can
 * be built with no arguments.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath (
    Uri = "/users",
    Method = "POST"
)
data class AccountCreateRequest(
    var displayName: String? = null,
    var externalAuth: List<ExternalAuthenticationDto>? = null,
    var forceMove: Boolean = false
)
