package sender

typealias LogLevel = co.touchlab.kermit.Severity
