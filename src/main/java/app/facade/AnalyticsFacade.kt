/*
 * Joins AnalyticsCore and the AnalyticsEvents calls into one interface type.
 */
package app.facade

import app.events.AnalyticsEvents

interface AnalyticsFacade : AnalyticsCore, AnalyticsEvents
