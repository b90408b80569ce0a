package app.logging

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.StaticConfig

/**
 * The one global log configuration: every tagged logger hands its records to [writer], whose
 * minimum level and writer list the SDK's logging settings change.
 */
object CompositeLoggers {
    val writer = CompositeLogger()

    // Lets everything through, so the filtering happens once, in writer.
    val logger = Logger(StaticConfig(Severity.Verbose, listOf(writer)), "")
}
