/*
 * Authenticated POST body that adds or removes one app from a profile's favourites.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

@RoutePath(Method = "POST", Uri = "/api/v3/users/favouriteapp")
@RouteAuthentication
data class RpUserUpdateFavouriteAppRequest(
    var profileId: String,
    var appId: String,
    var action: String)
{
    // Known values for action, kept as String constants.
    companion object Action {
        /**
         * action is a plain String, so nothing limits it to these two constants.
         */
        const val Add = "Add"
        const val Remove = "Remove"
    }
}
