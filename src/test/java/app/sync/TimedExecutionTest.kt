package app.sync

import app.storage.AtomicMapState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TimedExecutionTest {
    @Test
    fun blockRunsOncePerRangeWithinAreaRequestTimeout() = runBlocking {
        val cache = AtomicMapState<Pair<Long, Long>, Any?>()
        var runs = 0
        val execution = TimedExecution(cache, 1L to 2L) { ++runs }
        assertEquals(1, execution.execute())
        assertEquals(1, execution.execute())
        assertEquals(2, TimedExecution(cache, 2L to 3L) { ++runs }.execute())
    }
}
