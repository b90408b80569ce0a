package app.logging

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.StaticConfig

// The one global log config: every tagged logger writes through writer.
object CompositeLoggers {
    val writer = CompositeLogger()
    val logger = Logger(StaticConfig(Severity.Verbose, listOf(writer)), "")
}
