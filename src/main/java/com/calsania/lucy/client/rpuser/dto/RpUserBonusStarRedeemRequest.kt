package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * Spends one bonus star of starId on the category.
 */
@RouteAuthentication
@RoutePath(Method = "POST", Uri = "/api/v3/users/bonusstar/redeem")
data class RpUserBonusStarRedeemRequest(
    var profileId: String,
    var categoryId: String,
    var starId: String
)
