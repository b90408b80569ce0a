package app.sync

import connection.Address
import dto.DataCollectionErrors
import java.lang.ref.Reference
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

class ConnectionPool {
    val maxIdleConnections: Int
    val keepAliveDurationNs: Long
    val backend: Any
    val cleanupTask: Any
    val connections: Collection<*>

    constructor(backend: SignalCollector, keepAliveDurationNs: Long, cleanupTask: DataCollectionErrors, connections: List<*>, maxIdleConnections: Int) {
        this.maxIdleConnections = maxIdleConnections
        this.backend = backend
        this.keepAliveDurationNs = keepAliveDurationNs
        this.cleanupTask = cleanupTask
        this.connections = connections
    }

    constructor(taskRunner: la.d_2) {
        maxIdleConnections = 2
        // Five minutes in nanoseconds, the same unit as connection.q, which pruneLeakedCalls
        // rewinds by this amount.
        this.keepAliveDurationNs = TimeUnit.MINUTES.toNanos(5)
        this.backend = taskRunner.e()
        val keyName = "${ja.b_2.f} ConnectionPool"
        this.cleanupTask = la.b_2(this, keyName)
        this.connections = ConcurrentLinkedQueue<ma.l_2>()
    }

    fun acquireConnection(address: Address, call: ma.j, routes: ArrayList<*>?, requireMultiplexed: Boolean): Boolean {
        @Suppress("UNCHECKED_CAST")
        for (connection in connections as ConcurrentLinkedQueue<ma.l_2>) {
            // Each connection stays locked while it is matched and handed to call, so its state
            // cannot change in between.
            synchronized(connection) {
                // Only multiplexed connections qualify when requested
                if (!requireMultiplexed || connection.g != null) {
                    if (connection.h(address, routes)) {
                        call.b(connection)
                        return true
                    }
                }
            }
        }
        return false
    }

    fun pruneLeakedCalls(connection: ma.l_2, now: Long): Int {
        val references = connection.p
        var i = 0
        // i advances only past live references, because removing an entry shifts the next one into
        // slot i.
        while (i < references.size) {
            val reference = references[i] as Reference<*>

            if (reference.get() != null) {
                i++
                continue
            }

            val callReference = reference as ma.h_2
            val message = "A connection to " + connection.b.a.url + " was leaked. Did you forget to close a response body?"
            qa.n_2.a.j(callReference.a, message)

            references.removeAt(i)
            connection.j = true

            if (references.isEmpty()) {
                // When the last reference was leaked, connection.q is set a full keep-alive
                // duration before now, and 0 reports that none remain.
                connection.q = now - keepAliveDurationNs
                return 0
            }
        }

        // The count of references still alive.
        return references.size
    }
}
