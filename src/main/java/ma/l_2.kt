package ma

import connection.Address
import java.lang.ref.Reference

/**
 * A pooled connection: g is set when it is multiplexed, p holds its calls, j stops new exchanges
 * and q is when it went idle (ns); b.a is its address.
 */
class l_2(val b: Route) {
    class Route(val a: Address)

    @JvmField var g: Any? = null
    @JvmField val p: MutableList<Reference<*>> = ArrayList()
    @JvmField var j: Boolean = false
    @JvmField var q: Long = Long.MAX_VALUE

    // Can carry a call to address: open for new exchanges and to the same address.
    fun h(address: Address, routes: ArrayList<*>?): Boolean = !j && address == b.a
}
