package connection

import java.lang.ref.Reference

/**
 * A pooled connection: multiplexer is set when it is multiplexed, calls holds its calls,
 * noNewExchanges stops new exchanges and idleAtNs is when it went idle (ns); route.address is its
 * address.
 */
class Connection(val route: Route) {
    class Route(val address: Address)

    @JvmField var multiplexer: Any? = null
    @JvmField val calls: MutableList<Reference<*>> = ArrayList()
    @JvmField var noNewExchanges: Boolean = false
    @JvmField var idleAtNs: Long = Long.MAX_VALUE

    // Can carry a call to address: open for new exchanges and to the same address.
    fun isEligible(address: Address, routes: ArrayList<*>?): Boolean = !noNewExchanges && address == route.address
}
