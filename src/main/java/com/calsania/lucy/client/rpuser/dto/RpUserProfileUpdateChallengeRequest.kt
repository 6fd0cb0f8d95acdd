/*
 * POST body for the user challenge route, marked with RouteAuthentication and naming one profile.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "POST", Uri = "/api/v3/user/challenge")
@RouteAuthentication
data class RpUserProfileUpdateChallengeRequest(
    var profileId: String,
)
