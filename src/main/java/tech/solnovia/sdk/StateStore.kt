package tech.solnovia.sdk

// Key-value state that maps are applied to.
class StateStore {
    val state: MutableMap<Any?, Any?> = LinkedHashMap()

    companion object {
        // Puts every entry of the map into the store's state.
        @JvmStatic
        fun applyMap(store: StateStore, map: Map<*, *>): Any? {
            synchronized(store.state) { store.state.putAll(map) }
            return Unit
        }
    }
}
