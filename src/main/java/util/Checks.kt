/*
 * Static checks that throw IllegalArgumentException or IllegalStateException with no message when
 * a condition is false, plus severe and warning logging through one java.util.logging logger named
 * "Checks".
 */
package util

import java.util.logging.Level
import java.util.logging.Logger

object Checks {
    private val log = Logger.getLogger("Checks")

    @JvmStatic
    fun checkArgument(condition: Boolean) {
        if (!condition) {
            // With no message, only the stack trace shows which check failed.
            throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun checkState(condition: Boolean) {
        if (!condition) {
            throw IllegalStateException()
        }
    }

    @JvmStatic
    fun logError(message: String) {
        log.severe(message)
    }

    @JvmStatic
    fun logError(message: String, error: Throwable) {
        log.log(Level.SEVERE, message, error)
    }

    @JvmStatic
    fun logWarning(message: String) {
        log.warning(message)
    }
}
