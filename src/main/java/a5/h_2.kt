package a5

typealias h_2 = co.touchlab.kermit.Severity
