/*
 * Declares the analytics calls screens make: an initialize step, then a user id, user properties
 * and named events with string parameters, all no-ops by default.
 */
package app.events

/**
 * The one analytics type: trackers implement it and screens call it. Every member has a default
 * that records nothing, so an implementation overrides only what it sends somewhere.
 */
interface AnalyticsEvents {
    /**
     * Must run before the other calls reach a real tracker.
     */
    fun initialize() {}

    fun setUserId(id: String) {}

    fun setUserProperty(key: String, value: String) {}

    fun logEvent(name: String, parameters: Map<String, String>) {}
}
