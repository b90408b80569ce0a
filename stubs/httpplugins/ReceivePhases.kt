// Stand-in for the HTTP client's receive phases: a distinct marker.
package httpplugins

object ReceivePhases {
    @JvmField val before = Any()
}
