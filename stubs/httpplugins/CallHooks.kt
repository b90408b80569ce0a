// Stand-in for the HTTP client's request/response hooks: distinct markers.
package httpplugins

object CallHooks {
    @JvmField val b = Any()
    @JvmField val c = Any()
    @JvmField val d = Any()
    @JvmField val e = Any()
    @JvmField val f = Any()
    @JvmField val g = Any()
}
