package app.severity

typealias LogLevel = co.touchlab.kermit.Severity
