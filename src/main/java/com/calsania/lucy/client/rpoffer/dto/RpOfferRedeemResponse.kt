/*
 * Redeem reply: a result string and a nullable list of offer instances.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferRedeemResponse(
    var result: String,
    var offerInstances: List<RpOfferInstanceDto>?
)
