/*
 * Tests how the pool prunes cleared call references and which connections it hands out, adding
 * connections straight into its collection.
 */
package app.sync

import concurrent.TaskRunner
import connection.Address
import connection.Call
import connection.CallReference
import connection.Connection
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionPoolTest {
    private fun connection() = Connection(Connection.Route(Address("https://a")))

    /**
     * A reference created with a Throwable and then cleared, so its call can no longer be reached
     * through it.
     */
    private fun leakedCall() = CallReference(Call(), Throwable()).apply { clear() }

    @Test
    fun leakedCallsArePrunedAndTheConnectionRetired() {
        val pool = ConnectionPool(TaskRunner())
        val live = Call()
        val shared = connection().apply { calls += leakedCall(); calls += CallReference(live, null) }
        // Only the live reference remains, giving 1; the cleared one still marks the connection
        // for no new exchanges.
        assertEquals(1, pool.pruneLeakedCalls(shared, 1000L))
        assertTrue(shared.noNewExchanges)
        val leaked = connection().apply { calls += leakedCall() }
        assertEquals(0, pool.pruneLeakedCalls(leaked, 1000L))
        assertTrue(leaked.noNewExchanges)
        // With no references left, idleAtNs is set five minutes before the passed time: 1000 -
        // 300_000_000_000 = -299_999_999_000.
        assertEquals(1000L - TimeUnit.MINUTES.toNanos(5), leaked.idleAtNs)
    }

    @Test
    fun acquiresOnlyEligibleConnections() {
        val pool = ConnectionPool(TaskRunner())
        val plain = connection()
        @Suppress("UNCHECKED_CAST")
        (pool.connections as MutableCollection<Connection>).add(plain)
        val call = Call()
        assertFalse(pool.acquireConnection(Address("https://a"), call, null, true))
        assertTrue(pool.acquireConnection(Address("https://a"), call, null, false))
        assertEquals(plain, call.connection)
    }
}
