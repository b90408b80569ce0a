package core

import app.storage.AtomicMapState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class GetOrSetBlockingTest {

    private val cache = AtomicMapState<String, String?>()
    private val calls = AtomicInteger()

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
    fun concurrentCallersShareOneComputation() {
        val threads = List(4) {
            thread { cache.getOrSetBlocking("k") { Thread.sleep(50); "v${calls.incrementAndGet()}" } }
        }
        threads.forEach { it.join() }
        assertEquals(1, calls.get())
    }

    @Test
    fun failedComputationStoresNothing() {
        assertThrows(IllegalStateException::class.java) { cache.getOrSetBlocking("x") { error("down") } }
        assertEquals("x", get("x"))
        assertEquals(1, calls.get())
    }
}
