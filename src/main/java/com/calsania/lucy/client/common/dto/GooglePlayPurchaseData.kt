/*
 * Holds one purchase record: order, package and product ids, time, state, payload, token and
 * whether it auto-renews.
 */
package com.calsania.lucy.client.common.dto

data class GooglePlayPurchaseData(
        var autoRenewing: Boolean,
        var orderId: String,
        var packageName: String,
        var productId: String,
        var purchaseTime: Long,
        var purchaseState: Int,
        var developerPayload: String,
        var purchaseToken: String
)
