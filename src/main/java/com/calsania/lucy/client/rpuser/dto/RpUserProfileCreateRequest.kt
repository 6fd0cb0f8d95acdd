package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * interestIds may be an empty list but is never null; timezone is an Int.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/user/profile")
data class RpUserProfileCreateRequest (
    var name: String,

    var ageId: String,
    var avatarId: String,

    var interestIds: List<String>,

    var timezone: Int
)
