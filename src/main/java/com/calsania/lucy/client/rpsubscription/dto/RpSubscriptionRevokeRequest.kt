/*
 * Revoke request that names a provider, with optional product and receipt ids.
 */
package com.calsania.lucy.client.rpsubscription.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * RoutePath maps this type to POST /api/v3/subscription/revoke.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/subscription/revoke")
data class RpSubscriptionRevokeRequest(
    var provider: String,
    var productId: String?,
    var receiptId: String?
)
