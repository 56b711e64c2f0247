/*
 * Formats every message as one standard-error line of level, tag and message; debug, info and warn
 * differ only in the level word.
 */
package no.callelor.common

/** Writes log lines with their level and tag to standard error. */
object Logger {
    fun debug(tag: String, message: String) = log("DEBUG", tag, message)

    fun info(tag: String, message: String) = log("INFO", tag, message)

    fun warn(tag: String, message: String) = log("WARN", tag, message)

    private fun log(level: String, tag: String, message: String) {
        System.err.println("$level $tag: $message")
    }
}
