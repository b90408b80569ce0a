// Stand-in for the HTTP client's send hooks: distinct markers.
package httpplugins

object SendHooks {
    @JvmField val b = Any()
    @JvmField val c = Any()
    @JvmField val d = Any()
}
