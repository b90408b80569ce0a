package concurrent

import java.util.concurrent.ConcurrentLinkedQueue

// Runs background tasks; newQueue() gives a new queue for them.
class TaskRunner {
    fun newQueue(): ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()
}
