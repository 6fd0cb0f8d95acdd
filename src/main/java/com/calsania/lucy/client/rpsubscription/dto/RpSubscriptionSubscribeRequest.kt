/*
 * Subscribe request where only provider is required; signature, purchase data, product id and
 * token may each be null.
 */
package com.calsania.lucy.client.rpsubscription.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * RoutePath posts this to /api/v2/users/subscribe, a v2 path unlike the v3 revoke and token
 * routes.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v2/users/subscribe")
data class RpSubscriptionSubscribeRequest(
    var provider: String,
    var dataSignature: String?,
    var purchaseData: String?,
    var productId: String?,
    var token: String?
)
