/*
 * Implements AnalyticsFacade without declaring any members or state of its own.
 */
package app.facade

class DefaultAnalyticsFacade : AnalyticsFacade
