package logging

// SinkLogger's (String) -> Unit constructor is the callback mode.
typealias CallbackLogWriter = app.logging.SinkLogger
