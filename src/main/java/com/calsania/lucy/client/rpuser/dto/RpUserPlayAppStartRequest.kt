/*
 * Carries the profile and app ids for starting an app play, tagged for an authenticated POST
 * route.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/users/playapp/start")
data class RpUserPlayAppStartRequest (
    var profileId: String,

    var appId: String
)
