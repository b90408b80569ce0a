// Stand-in for the HTTP client's send hooks: distinct markers.
package p7

object g_2 {
    @JvmField val b = Any()
    @JvmField val c = Any()
    @JvmField val d = Any()
}
