/*
 * Runs the analytics setup after sign-in in a fixed order: initialize, set the two shared user
 * properties, then call the caller's callback on the same thread.
 */
package com.calsania.rooplay.util

import app.config.ConfigProvider
import app.events.AnalyticsEvents
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient

object AnalyticsInitializer {
    /**
     * Makes sure analytics is set up for the signed-in account, tags it with the distribution and
     * the subscription state, then calls onReady, where callers add their own properties.
     */
    fun initialize(
        config: ConfigProvider,
        analytics: AnalyticsEvents,
        subscription: RpSubscriptionClient,
        onReady: () -> Unit
    ) {
        analytics.initialize()
        // Falls back to "Unknown" when client.Distribution is not configured.
        analytics.setUserProperty("distribution", config.getValue("client.Distribution", "Unknown"))
        analytics.setUserProperty("is_subscribed", if (subscription.isSubscribed) "true" else "false")

        onReady()
    }
}
