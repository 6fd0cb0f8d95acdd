/*
 * Account update request, routed as POST /users/me and marked with RouteAuthentication.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RoutePath("POST", "/users/me")
@RouteAuthentication
data class AccountUpdateRequest (
  var displayName: String? = null,
  var email: String? = null,
  var password_new: String? = null
)
