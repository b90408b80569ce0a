package la

import app.sync.ConnectionPool

// The connection pool's cleanup task: prunes leaked calls of every pooled connection.
class b_2(val pool: ConnectionPool, val name: String) : Runnable {
    override fun run() {
        val now = System.nanoTime()
        @Suppress("UNCHECKED_CAST")
        for (connection in pool.connections as Collection<ma.l_2>) {
            synchronized(connection) { pool.pruneLeakedCalls(connection, now) }
        }
    }
}
