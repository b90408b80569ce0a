package dispatching

import androidx.concurrent.futures.KindRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Runs tasks on delegate with at most parallelism workers at once; each worker (KindRunnable kind 4) takes
 * queued tasks until pollTask finds none.
 */
class LimitedExecutor(val delegate: CoroutineDispatcher, private val parallelism: Int) : CoroutineDispatcher() {
    val queue = ConcurrentLinkedQueue<Runnable>()
    val lock = Any()

    @Volatile
    @JvmField
    var runningWorkers: Int = 0

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        if (!tryAllocateWorker()) return
        val task = pollTask() ?: return
        delegate.dispatch(this, KindRunnable(this, task))
    }

    private fun tryAllocateWorker(): Boolean = synchronized(lock) {
        if (runningWorkers >= parallelism) return false
        workerCount.incrementAndGet(this)
        true
    }

    // The next task; with none left the worker is given back, unless a task arrived meanwhile.
    fun pollTask(): Runnable? {
        while (true) {
            queue.poll()?.let { return it }
            synchronized(lock) {
                workerCount.decrementAndGet(this)
                if (queue.isEmpty()) return null
                workerCount.incrementAndGet(this)
            }
        }
    }

    companion object {
        val workerCount: AtomicIntegerFieldUpdater<LimitedExecutor> =
            AtomicIntegerFieldUpdater.newUpdater(LimitedExecutor::class.java, "runningWorkers")
    }
}
