/*
 * Carries the profile, app and category ids for ending an app play, tagged for an authenticated
 * POST route.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/users/playapp/end")
data class RpUserPlayAppEndRequest (
    var profileId: String,

    var appId: String,

    var categoryIds: List<String>
)
