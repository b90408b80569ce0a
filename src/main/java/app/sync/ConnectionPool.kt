/*
 * Holds reusable connections and the rules for reusing and reclaiming them. The task-runner
 * constructor sets defaults: at most 2 idle connections, a five-minute keep-alive, a runner queue
 * as backend, a cleanup task bound to this pool and an empty concurrent queue. acquireConnection
 * scans that queue for an eligible connection and hands it to the call. pruneLeakedCalls drops
 * call references whose targets were collected and logs each one as a leak. The other constructor
 * stores its arguments exactly as given.
 */
package app.sync

import concurrent.CleanupTask
import concurrent.TaskRunner
import connection.Address
import connection.Call
import connection.CallReference
import connection.Connection
import connection.HttpClientNames
import dto.DataCollectionErrors
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import platform.Platform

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

    constructor(taskRunner: TaskRunner) {
        maxIdleConnections = 2
        // Five minutes in nanoseconds, the same unit as connection.idleAtNs, which pruneLeakedCalls
        // rewinds by this amount.
        this.keepAliveDurationNs = TimeUnit.MINUTES.toNanos(5)
        this.backend = taskRunner.newQueue()
        val keyName = "${HttpClientNames.PREFIX} ConnectionPool"
        this.cleanupTask = CleanupTask(this, keyName)
        this.connections = ConcurrentLinkedQueue<Connection>()
    }

    /**
     * Returns true at the first connection that passes both checks, and false when none does or
     * the queue is empty; the checks and the hand-off all happen while that connection's lock is
     * held.
     */
    fun acquireConnection(address: Address, call: Call, routes: ArrayList<*>?, requireMultiplexed: Boolean): Boolean {
        @Suppress("UNCHECKED_CAST")
        for (connection in connections as ConcurrentLinkedQueue<Connection>) {
            synchronized(connection) {
                // Only multiplexed connections qualify when requested
                if (!requireMultiplexed || connection.multiplexer != null) {
                    if (connection.isEligible(address, routes)) {
                        call.acquireConnection(connection)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns how many live call references remain. For example, [live, cleared, live] removes the
     * cleared one and returns 2.
     */
    fun pruneLeakedCalls(connection: Connection, now: Long): Int {
        val references = connection.calls
        var i = 0
        // The index advances only past live references, because removeAt shifts the next reference
        // into position i.
        while (i < references.size) {
            val reference = references[i]

            if (reference.get() != null) {
                i++
                continue
            }

            val callReference = reference as CallReference
            val message = "A connection to " + connection.route.address.url + " was leaked. Did you forget to close a response body?"
            Platform.instance.logCloseableLeak(callReference.callStackTrace, message)

            references.removeAt(i)
            // After any leak, the connection is closed to new exchanges even if other calls still
            // hold it.
            connection.noNewExchanges = true

            if (references.isEmpty()) {
                // When the last reference was leaked, connection.idleAtNs is set a full keep-alive
                // duration before now, and 0 reports that none remain.
                connection.idleAtNs = now - keepAliveDurationNs
                return 0
            }
        }

        return references.size
    }
}
