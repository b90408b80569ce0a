package watch

import android.os.FileObserver
import listeners.PathListener
import java.util.concurrent.CopyOnWriteArrayList

// One file watcher per watched path, shared by the listeners registered for it.
object ObserverRegistry {
    val lock = Any()
    val map: MutableMap<String, Watcher> = HashMap()

    @Suppress("DEPRECATION")
    class Watcher(path: String) : FileObserver(path) {
        val observers: MutableList<PathListener> = CopyOnWriteArrayList()

        override fun onEvent(event: Int, path: String?) {
            observers.forEach { it.onEvent(path) }
        }
    }
}
