package app.sync

// Options of an outgoing request: headers added to it (null values are skipped).
class ClientOptions(val headers: Map<*, *>)
