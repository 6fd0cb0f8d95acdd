/*
 * Request body sent as POST to /users/me/link, marked with RouteAuthentication; extIdentities is
 * the only field without a default, so callers must supply it.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RouteAuthentication
@RoutePath (
    Uri = "/users/me/link",
    Method = "POST"
)
data class AccountLinkRequest(
    var allowMove: Boolean = false,
    var displayName: String? = null,
    var extIdentities: List<ExternalAuthenticationDto>
)
