/*
 * Subscribe reply shaped like the revoke reply: result, subscribed flag and a nullable
 * subscription.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionSubscribeResponse(
    var result: String,
    var isSubscribed: Boolean,
    var subscription: RpSubscriptionDto?
)
