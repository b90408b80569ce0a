package tasks

import androidx.room.i1_2

/**
 * Kinds 1 and 18 of tasks.TaskDispatcher, which has not joined yet: runs the task, then always
 * hands the serial executor its next task. Becomes `typealias QueuedTask = TaskDispatcher` when
 * TaskDispatcher joins.
 */
class QueuedTask(val kind: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        // Kind 18 swaps target and payload.
        val r = (if (kind == 1) target else payload) as Runnable
        val exec = (if (kind == 1) payload else target) as i1_2
        try {
            r.run()
        } finally {
            exec.scheduleNext()
        }
    }
}
