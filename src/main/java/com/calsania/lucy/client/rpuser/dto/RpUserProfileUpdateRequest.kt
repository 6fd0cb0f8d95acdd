/*
 * PUT body for the profile route, marked with RouteAuthentication, that updates one profile's
 * fields.
 */
package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.route.RouteAuthentication
import com.calsania.lucy.route.RoutePath

/**
 * Interests change through separate add and remove id lists, not one full list.
 */
@RoutePath(Method = "PUT", Uri = "/api/v3/user/profile")
@RouteAuthentication
data class RpUserProfileUpdateRequest(
    var profileId: String,
    var name: String,
    var ageId: String,
    var avatarId: String,
    var interestIdsToAdd: List<String>,
    var interestIdsToRemove: List<String>,
    var timezone: Int,
)
