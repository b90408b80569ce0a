/*
 * Undoes a registration on dispose, chosen by kind: 0 removes a posted Runnable from a
 * MainHandler's handler, and any other value drops a PathListener from the named repository's
 * registry entry.
 */
package app.ui

import kotlinx.coroutines.DisposableHandle
import listeners.PathListener
import watch.ObserverRegistry

class ObserverDisposable(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : DisposableHandle {

    override fun dispose() {
        when (kind) {
            0 -> {
                val mainHandler = target as MainHandler
                val runnable = payload as Runnable
                mainHandler.handler.removeCallbacks(runnable)
            }
            else -> {
                val repositoryName = target as String
                val observer = payload as PathListener
                synchronized(ObserverRegistry.lock) {
                    val registry = ObserverRegistry.map[repositoryName]
                    if (registry != null) {
                        registry.observers.remove(observer)
                        // Removing the last observer also deletes the entry and stops watching.
                        // Holding ObserverRegistry.lock keeps the emptiness check and the map
                        // removal in one step. An unknown name does nothing.
                        if (registry.observers.isEmpty()) {
                            ObserverRegistry.map.remove(repositoryName)
                            registry.stopWatching()
                        }
                    }
                }
            }
        }
    }
}
