/*
 * Body for redeeming an offer by name, annotated with its POST route and an authentication marker.
 */
package com.calsania.lucy.client.rpoffer.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/offer/redeem")
data class RpOfferRedeemRequest(
    var name: String,
)
