/*
 * Pairs a star id with an integer quantity of that star.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileBonusStarDto(
    var starId: String,
    var quantity: Int
)
