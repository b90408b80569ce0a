package logging

typealias LogLevel = co.touchlab.kermit.Severity
