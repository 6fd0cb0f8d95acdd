/*
 * Request body with the email address for a password reset, routed as POST
 * /users/me/resetpassword.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath("POST", "/users/me/resetpassword")
data class AccountPasswordResetRequest(
  var email: String
)
