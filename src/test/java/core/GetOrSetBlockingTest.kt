/*
 * Checks AtomicMapState.getOrSetBlocking and the getOrFetch extension. A value is computed once
 * per key, a stored null counts as present, and removing a key forces a new computation.
 * Concurrent callers share one computation, and a thrown computation stores nothing. A fetched
 * value is computed again once the area request timeout has passed. A shared counter records every
 * computation.
 */
package core

import app.cache.getOrFetch
import app.storage.AtomicMapState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import tech.solnovia.sdk.JurisdictionRepository

class GetOrSetBlockingTest {

    /**
     * JUnit 4 creates a new test class instance for each test method, so every test starts with an
     * empty cache and a zero counter.
     */
    private val cache = AtomicMapState<String, String?>()
    private val calls = AtomicInteger()

    /**
     * The value defaults to the key itself, so get("a") returns "a", and each computation bumps
     * calls.
     */
    private fun get(key: String, value: String? = key) = cache.getOrSetBlocking(key) { calls.incrementAndGet(); value }

    @Test
    fun computesOncePerKeyUntilTheKeyIsRemoved() {
        get("a"); get("a"); get("b")
        assertEquals(2, calls.get())

        cache.removeKey("a")
        assertEquals("a", get("a"))
        assertEquals(3, calls.get())

        // A stored null counts as present.
        assertNull(get("n", null)); get("n", null)
        assertEquals(4, calls.get())
    }

    @Test
    fun valueOlderThanTheAreaRequestTimeoutIsComputedAgain() = runBlocking {
        val fetched = AtomicMapState<String, Any?>()
        var now = 0L
        // The clock is the lambda { now }, so the test moves time by hand.
        suspend fun fetch() = fetched.getOrFetch("a", JurisdictionRepository.areaRequestTimeout, { now }) { "v${calls.incrementAndGet()}" }
        // 59,999 ms after the first fetch the value is still served. At 60,000 ms it is computed
        // again as v2, so reaching the timeout exactly counts as expired.
        fetch(); now = 59_999L
        assertEquals("v1", fetch())
        now = 60_000L
        assertEquals("v2", fetch())
    }

    @Test
    fun concurrentCallersShareOneComputation() {
        // Four threads each sleep 50 ms inside the computation so that they overlap, yet the
        // counter shows only one computation ran.
        val threads = List(4) {
            thread { cache.getOrSetBlocking("k") { Thread.sleep(50); "v${calls.incrementAndGet()}" } }
        }
        threads.forEach { it.join() }
        assertEquals(1, calls.get())
    }

    @Test
    fun failedComputationStoresNothing() {
        // The exception reaches the caller and nothing is stored, so the next get for "x" computes
        // and the count becomes 1.
        assertThrows(IllegalStateException::class.java) { cache.getOrSetBlocking("x") { error("down") } }
        assertEquals("x", get("x"))
        assertEquals(1, calls.get())
    }
}
