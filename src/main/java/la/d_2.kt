package la

import java.util.concurrent.ConcurrentLinkedQueue

// Runs background tasks; e() gives a new queue for them.
class d_2 {
    fun e(): ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()
}
