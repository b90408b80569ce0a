// Stand-in for the app-events queue: flush records its reason and drops the pending events.
package analytics

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

object EventQueue {
    @JvmField
    val eventCollection = EventCollection()

    @JvmField
    val flushes = mutableListOf<FlushReason>()

    @JvmStatic
    var scheduledFlush: ScheduledFuture<*>? = null

    @JvmStatic
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "EventQueue").apply { isDaemon = true }
    }

    @JvmField
    val flushRunnable = Runnable { flush(FlushReason.TIMER) }

    /**
     * In this stub a flush runs at once on the caller's thread, sends nothing and only records the
     * reason and empties each token's list, unlike the Facebook SDK's app-events queue, which
     * hands the flush to its executor and uploads the events.
     */
    @JvmStatic
    fun flush(reason: FlushReason) {
        synchronized(eventCollection) {
            flushes.add(reason)
            eventCollection.states.values.forEach { it.events.clear() }
            scheduledFlush = null
        }
    }
}
