/*
 * Posts an email to the mailing route together with a recaptcha token.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "POST", Uri = "/api/v3/users/mailing")
data class RpUserMailingRequest(
    var recaptcha: String,
    var email: String
)
