/*
 * Asks to select one profile by id, annotated as an authenticated GET route.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "GET", Uri = "/api/v3/user/select")
@RouteAuthentication
data class RpUserProfileSelectRequest(
    var profileId: String
)
