package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * cacheId is the id of the app cache the client holds, "0" when it holds none.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/users/init")
data class RpUserInitRequest(
    var distribution: String,
    var cacheId: String
)
