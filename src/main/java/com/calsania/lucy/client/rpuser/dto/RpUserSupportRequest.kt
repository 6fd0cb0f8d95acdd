/*
 * POST body for the support route; unlike the profile requests it carries no RouteAuthentication
 * marker.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "POST", Uri = "/api/v3/users/support")
data class RpUserSupportRequest(
    var cacheId: String,
    var name: String,
    var email: String,
    var subject: String,
    var message: String,)
