/*
 * Token reply holding a result string and a non-null token string.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionTokenResponse(
    var result: String,
    var token: String
)
