package core

import app.storage.AtomicMapState
import app.sync.TimedExecution
import kotlinx.coroutines.runBlocking

/**
 * The value stored for [key] while younger than the area request timeout, or the result of
 * [compute], which is then stored. One computation runs per key at a time; a failed one stores
 * nothing.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> AtomicMapState<K, V>.getOrSetBlocking(key: K, compute: () -> V): V = synchronized(lockFor(key)) {
    runBlocking { TimedExecution(this@getOrSetBlocking as AtomicMapState<K, Any?>, key, compute).execute() } as V
}
