/*
 * Declares an empty interface that marks the core analytics type.
 */
package app.facade

interface AnalyticsCore
