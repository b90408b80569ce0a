package app.events

// One event with the parameters that are deprecated for it.
class DeprecatedEvent(val eventName: String, var params: List<String>)
