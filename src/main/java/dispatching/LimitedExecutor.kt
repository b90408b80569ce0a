package dispatching

import androidx.concurrent.futures.r_2
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Runs tasks on delegate with at most parallelism workers at once.
 */
class LimitedExecutor(@JvmField val delegate: CoroutineDispatcher, private val parallelism: Int) : CoroutineDispatcher() {
    @JvmField
    val lock = Any()
    private val queue = ConcurrentLinkedQueue<Runnable>()

    @Volatile
    private var workers = 0

    fun pollTask(): Runnable? = queue.poll()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        synchronized(lock) {
            if (workers >= parallelism) {
                return
            }
            workerCount.incrementAndGet(this)
        }
        val first = pollTask()
        if (first == null) {
            synchronized(lock) { workerCount.decrementAndGet(this) }
            return
        }
        delegate.dispatch(this, r_2(this, first))
    }

    companion object {
        @JvmField
        val workerCount: AtomicIntegerFieldUpdater<LimitedExecutor> =
            AtomicIntegerFieldUpdater.newUpdater(LimitedExecutor::class.java, "workers")
    }
}
