package app.logging

interface Logger {
    fun debug(s: String?)

    fun error(s: String?)
}
