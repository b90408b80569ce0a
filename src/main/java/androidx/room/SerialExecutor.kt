/*
 * Serializes tasks submitted to another executor: submissions are queued under one lock and one is
 * handed on only when none is active. The two constructors differ only in mode, which picks how
 * each command is wrapped and which execute call is used.
 */
package androidx.room

import executors.WorkExecutor
import java.util.ArrayDeque
import java.util.concurrent.Executor
import tasks.TaskDispatcher

// Runs queued tasks one at a time on the wrapped executor.
class SerialExecutor : Executor {

    /**
     * Task last handed to the executor; null means idle, so the next execute starts draining.
     */
    var active: Runnable? = null

    val mode: Int

    val lock: Any

    val tasks: ArrayDeque<Runnable>

    val executor: Executor

    constructor(executor: Executor) {
        mode = 0
        this.executor = executor
        tasks = ArrayDeque()
        lock = Any()
    }

    constructor(executor: WorkExecutor) {
        mode = 1
        lock = Any()
        tasks = ArrayDeque()
        this.executor = executor
    }

    fun scheduleNext() {
        when (mode) {
            0 -> synchronized(lock) {
                val next = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
            else -> synchronized(lock) {
                val next = tasks.poll()
                active = next
                if (next != null) {
                    (executor as WorkExecutor).execute(next)
                }
            }
        }
    }

    override fun execute(command: Runnable) {
        when (mode) {
            0 -> synchronized(lock) {
                // The queue holds the wrapper built with this executor, not the raw command, and
                // that wrapper is what scheduleNext runs.
                tasks.offer(TaskDispatcher(1, command, this))
                if (active == null) {
                    scheduleNext()
                }
            }
            else -> synchronized(lock) {
                tasks.add(TaskDispatcher(18, this, command))
                if (active == null) {
                    scheduleNext()
                }
            }
        }
    }
}
