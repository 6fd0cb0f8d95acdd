package com.calsania.rooplay.billing

import android.app.Activity

/**
 * STAND-IN for the store's billing service, which this build does not include. It takes no
 * payment: every purchase answers unpaid (no token) and does not complete. Only a test's own call
 * to setPaid makes later purchases answer paid, with the token that test chose.
 */
class BillingStandIn {
    /**
     * The store name sent with a paid purchase's token to RpSubscriptionClient.Subscribe.
     */
    val provider = "GooglePlay"

    private var paidToken: String? = null

    /**
     * For tests only: later purchases answer paid with this token.
     */
    fun setPaid(token: String) {
        paidToken = token
    }

    /**
     * Calls onResult at once with the purchase token, or with null when the purchase did not
     * complete, which is always the case unless a test called setPaid.
     */
    fun purchase(activity: Activity, productId: String, onResult: (token: String?) -> Unit) {
        // activity and productId go unused, whereas Google Play billing opens its purchase screen
        // on the activity for that product.
        onResult(paidToken)
    }
}
