package app.sync

typealias LoggerProvider = app.logging.TaggedLogger
