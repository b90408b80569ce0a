package session

// Holds the session's current state; metadata is read at call time.
class SessionHolder {
    class State(val metadata: Any?)

    @Volatile
    var state: State = State(null)
}
