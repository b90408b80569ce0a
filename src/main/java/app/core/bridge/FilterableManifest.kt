package app.core.bridge

/**
 * A manifest that can be cut down to some of its streams.
 */
interface FilterableManifest {
    fun copy(streamKeys: List<*>): Any
}
