// Stand-in for the HTTP client's request/response hooks: distinct markers.
package httpplugins

object CallHooks {
    @JvmField val afterReceive = Any()
    @JvmField val afterRender = Any()
    @JvmField val receiveError = Any()
    @JvmField val renderRequest = Any()
    @JvmField val requestError = Any()
    @JvmField val setupRequestContext = Any()
}
