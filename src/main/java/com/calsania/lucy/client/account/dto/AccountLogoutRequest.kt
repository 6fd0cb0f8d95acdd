/*
 * Request sent as POST to /logout with no payload; nothing is a nullable Void, so it can only be
 * null.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath (
    Method = "POST",
    Uri = "/logout"
)
data class AccountLogoutRequest(
    var nothing: Void? = null
)
