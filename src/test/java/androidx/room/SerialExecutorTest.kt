/*
 * Checks that SerialExecutor runs tasks one at a time, whether it wraps a plain Executor or a
 * WorkExecutor. It also checks that a task which throws does not stall the queue. The helper
 * submits 200 tasks from four threads onto a four-thread pool. It then checks that every index ran
 * and that at most one task was running at any moment.
 */
package androidx.room

import executors.WorkExecutor
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SerialExecutorTest {
    private fun runSerially(make: (Executor) -> SerialExecutor) {
        val pool = Executors.newFixedThreadPool(4)
        val serial = make(pool)
        val seen = Collections.synchronizedList(ArrayList<Int>())
        val running = AtomicInteger()
        val maxRunning = AtomicInteger()
        val done = CountDownLatch(200)
        val submitters = (0 until 4).map { t ->
            Thread {
                for (i in t * 50 until t * 50 + 50) serial.execute {
                    // Tracks the peak count of running tasks; a value above 1 would mean two tasks
                    // overlapped even though the pool has four threads.
                    maxRunning.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                    seen.add(i)
                    running.decrementAndGet()
                    done.countDown()
                }
            }.apply { start() }
        }
        // Joining the submitters first makes sure all 200 tasks are queued; the latch then waits
        // up to ten seconds for them to finish.
        submitters.forEach { it.join() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        pool.shutdown()
        assertEquals((0 until 200).toList(), seen.sorted())
        assertEquals(1, maxRunning.get())
    }

    @Test
    fun runsTasksOneAtATimeOnEitherExecutorKind() {
        runSerially { SerialExecutor(it) }
        // Delegating to the pool through a WorkExecutor covers the other executor kind.
        runSerially { pool -> SerialExecutor(object : WorkExecutor, Executor by pool {}) }
    }

    @Test
    fun aThrowingTaskStillHandsOnTheNext() {
        val collected = ArrayList<Runnable>()
        // The collecting executor never runs anything itself, so the test decides when each
        // handed-off runnable runs.
        val serial = SerialExecutor(Executor { collected.add(it) })
        serial.execute { throw IllegalStateException("a") }
        serial.execute {}
        // While the first task is pending only it has been handed on; running it, even though it
        // throws, hands the second one to the executor.
        assertEquals(1, collected.size)
        runCatching { collected[0].run() }
        assertEquals(2, collected.size)
    }
}
