// Stand-in for the HTTP client's send hooks: distinct markers.
package httpplugins

object SendHooks {
    @JvmField val send = Any()
    @JvmField val setupRequest = Any()
    @JvmField val transformResponseBody = Any()
}
