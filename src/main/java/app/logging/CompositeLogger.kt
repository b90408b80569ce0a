/*
 * Forwards each message at or above minLevel to every writer in loggers. Both values are read from
 * their ScanCache references on each call.
 */
package app.logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter
import app.storage.ScanCache

class CompositeLogger : LogWriter() {

    /**
     * Verbose is Kermit's lowest severity, so by default every message passes.
     */
    val minLevel = ScanCache<Severity>(Severity.Verbose)
    val loggers = ScanCache<List<LogWriter>>(listOf(platformLogWriter()))

    override fun isLoggable(tag: String, severity: Severity): Boolean {
        return severity >= minLevel.reference.get()
    }

    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        if (isLoggable(tag, severity)) {
            loggers.reference.get().forEach { it.log(severity, message, tag, throwable) }
        }
    }
}
