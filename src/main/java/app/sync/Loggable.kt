package app.sync

typealias Loggable = app.logging.TaggedLogger
