package concurrent

import app.sync.ConnectionPool
import connection.Connection

// The connection pool's cleanup task: prunes leaked calls of every pooled connection.
class CleanupTask(val pool: ConnectionPool, val name: String) : Runnable {
    override fun run() {
        val now = System.nanoTime()
        @Suppress("UNCHECKED_CAST")
        for (connection in pool.connections as Collection<Connection>) {
            synchronized(connection) { pool.pruneLeakedCalls(connection, now) }
        }
    }
}
