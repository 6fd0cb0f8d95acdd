/*
 * Carries one offer instance's name and level, as listed in a redeem reply.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferInstanceDto(
    var name: String,
    var level: Int
)
