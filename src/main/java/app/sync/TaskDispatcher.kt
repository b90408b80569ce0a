package app.sync

import app.logging.TaggedLogger
import app.storage.AtomicMapState

class TaskDispatcher(val currentTimeMillis: CurrentTimeMillisFunction) {
    val taskQueue = AtomicMapState<String, PendingCall>()

    suspend operator fun invoke(now: Long): Long? {
        // Only tasks not yet due stay in the queue. Due tasks (timestamp <= now) are taken from
        // the snapshot the update removed them from, so a retried update counts nothing twice.
        var taken = emptyMap<String, PendingCall>()
        taskQueue.update { current ->
            taken = current
            current.filterValues { it.timestamp > now }
        }
        val total = taken.size
        val actionsToRun = taken.values.filter { it.timestamp <= now }
        val deferredTasks = taken.values.filter { it.timestamp > now }
        val actionList = actionsToRun.sortedBy { it.timestamp }
        val actions = actionList.joinToString { it.name }
        val deferredActions = deferredTasks.joinToString { (it.timestamp - now).toString() }
        logger.d { "Total actions: ${total}, started now: ${actionList.size} ($actions), started later: ${deferredTasks.size} ($deferredActions)" }
        // Due tasks run earliest first. An exception from one is logged and the rest still run.
        actionList.forEach {
            try {
                it.action()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.e("Error on ${it.name}", e)
            }
        }
        // Milliseconds until the earliest remaining task, or null when the queue is empty.
        return taskQueue.snapshot().values.minByOrNull { it.timestamp }?.let { it.timestamp - now }
    }

    companion object : TaggedLogger()
}
