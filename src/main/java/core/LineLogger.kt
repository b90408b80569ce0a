package core

import app.logging.TaggedLogger

// Logger for process output lines, tagged with this class.
object LineLogger {
    val logging: TaggedLogger = object : TaggedLogger() {}
}
