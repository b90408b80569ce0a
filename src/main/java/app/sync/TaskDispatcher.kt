package app.sync

import app.logging.Loggable
import app.storage.AtomicMapState

class TaskDispatcher(val currentTimeMillis: CurrentTimeMillisFunction) {
    val taskQueue = AtomicMapState<String, PendingCall>()

    suspend operator fun invoke(now: Long): Long? {
        var total = 0
        var actionsToRun = emptyList<PendingCall>()
        var deferredTasks = emptyList<PendingCall>()

        // Only tasks not yet due stay in the queue. Due tasks (timestamp <= now) are collected to
        // run outside the update.
        taskQueue.update { current ->
            current.filterValues { value ->
                total++
                val shouldRun = value.timestamp <= now
                if (shouldRun) {
                    actionsToRun = actionsToRun + value
                } else {
                    deferredTasks = deferredTasks + value
                }
                !shouldRun
            }
        }
        val actionList = actionsToRun.sortedBy { it.timestamp }
        val actions = actionList.joinToString { it.name }
        val deferredActions = deferredTasks.joinToString { (it.timestamp - now).toString() }
        logger.d { "Total actions: ${total}, started now: ${actionList.size} ($actions), started later: ${deferredTasks.size} ($deferredActions)" }
        // Due tasks run earliest first. An exception from one is logged and the rest still run.
        actionList.forEach {
            try {
                it.action()
            } catch (e: Exception) {
                logger.e("Error on ${it.name}", e)
            }
        }
        // Milliseconds until the earliest remaining task, or null when the queue is empty.
        return taskQueue.snapshot().values.minByOrNull { it.timestamp }?.let { it.timestamp - now }
    }

    companion object : Loggable()
}
