// Stand-in for the HTTP client's receive phases: a distinct marker.
package t7

object a_2 {
    @JvmField val f = Any()
}
