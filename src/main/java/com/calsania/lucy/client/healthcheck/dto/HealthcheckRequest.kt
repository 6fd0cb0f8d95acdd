/*
 * Body of the healthcheck call, routed as GET /healthcheck by its RoutePath annotation.
 */
package com.calsania.lucy.client.healthcheck.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "GET", Uri = "/healthcheck")
data class HealthcheckRequest(
    var clientType: String,
    var clientVersion: Int,
    var salt_userId: String? = null
)
