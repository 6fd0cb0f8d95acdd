/*
 * Revoke reply holding a result string, a subscribed flag and a subscription that may be null.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionRevokeResponse(
    var result: String,
    var isSubscribed: Boolean,
    var subscription: RpSubscriptionDto?
)
