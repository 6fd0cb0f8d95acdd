/*
 * Asks for a provider's subscription token, and provider is the only field sent.
 */
package com.calsania.lucy.client.rpsubscription.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * RoutePath maps this to GET /api/v3/subscription/token.
 */
@RouteAuthentication
@RoutePath(Method = "GET", Uri = "/api/v3/subscription/token")
data class RpSubscriptionTokenRequest(
    var provider: String
)
