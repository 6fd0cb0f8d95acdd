/*
 * Request body listing the external identities to unlink from the current user, routed as POST
 * /users/me/unlink and marked with RouteAuthentication.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RoutePath("POST", "/users/me/unlink")
@RouteAuthentication
data class AccountUnlinkRequest(
  var externalIdentities: List<ExternalIdentityLookupDto>
)
