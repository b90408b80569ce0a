package storage

// A store's state and its lazily opened connection.
class Store(val connection: Lazy<Connection>) {
    class State {
        @Volatile
        var current: Any? = null

        fun update(value: Any) {
            current = value
        }
    }

    val state = State()
}
