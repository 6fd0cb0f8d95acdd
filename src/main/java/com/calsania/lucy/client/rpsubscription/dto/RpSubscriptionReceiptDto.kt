/*
 * Carries a receipt's provider, product, receipt id and signature as plain strings.
 */
package com.calsania.lucy.client.rpsubscription.dto

data class RpSubscriptionReceiptDto(
    var provider: String,
    var productId: String,
    var receiptId: String,
    var signature: String
)
