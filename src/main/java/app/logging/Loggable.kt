package app.logging

typealias Loggable = TaggedLogger
