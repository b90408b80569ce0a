package app.sync

typealias Tracer = TraceRouteManager
