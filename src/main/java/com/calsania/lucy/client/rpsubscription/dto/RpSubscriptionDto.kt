/*
 * Holds one subscription's provider, product, payment hint and period bounds, all as strings.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionDto(
    var provider: String,
    var productId: String,
    var paymentHint: String,
    var periodBegin: String,
    var periodEnd: String
)
