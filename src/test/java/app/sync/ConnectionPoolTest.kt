package app.sync

import connection.Address
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionPoolTest {
    private fun connection() = ma.l_2(ma.l_2.Route(Address("https://a")))

    private fun leakedCall() = ma.h_2(ma.j(), Throwable()).apply { clear() }

    @Test
    fun leakedCallsArePrunedAndTheConnectionRetired() {
        val pool = ConnectionPool(la.d_2())
        val live = ma.j()
        val shared = connection().apply { p += leakedCall(); p += ma.h_2(live, null) }
        assertEquals(1, pool.pruneLeakedCalls(shared, 1000L))
        assertTrue(shared.j)
        val leaked = connection().apply { p += leakedCall() }
        assertEquals(0, pool.pruneLeakedCalls(leaked, 1000L))
        assertTrue(leaked.j)
        assertEquals(1000L - TimeUnit.MINUTES.toNanos(5), leaked.q)
    }

    @Test
    fun acquiresOnlyEligibleConnections() {
        val pool = ConnectionPool(la.d_2())
        val plain = connection()
        @Suppress("UNCHECKED_CAST")
        (pool.connections as MutableCollection<ma.l_2>).add(plain)
        val call = ma.j()
        assertFalse(pool.acquireConnection(Address("https://a"), call, null, true))
        assertTrue(pool.acquireConnection(Address("https://a"), call, null, false))
        assertEquals(plain, call.connection)
    }
}
