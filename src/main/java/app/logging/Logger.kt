/*
 * A sink for logging at two levels; messages may be null.
 */
package app.logging

interface Logger {
    fun debug(message: String?)

    fun error(message: String?)
}
