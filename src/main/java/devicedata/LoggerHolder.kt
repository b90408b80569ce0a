package devicedata

typealias LoggerHolder = LogHolder
