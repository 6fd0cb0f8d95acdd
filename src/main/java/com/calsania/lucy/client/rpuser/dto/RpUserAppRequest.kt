package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.client.rpapp.dto.RpAppStatDto
import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * Reports recently played apps for the selected profile.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/users/recentapps")
data class RpUserAppRequest(
    var distribution: String,
    var recentAppList: List<RpAppStatDto>
)
