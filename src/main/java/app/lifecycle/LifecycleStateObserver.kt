package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Adds observer to registry.menuProviders when the owner reaches lifecycleState and removes it
 * when the owner drops below that state. Each add or remove runs
 * registry.onInvalidateMenuCallback.
 */
class LifecycleStateObserver(
    val registry: MenuHostHelper, 
    val lifecycleState: Lifecycle.State, 
    val observer: MenuProvider
) : LifecycleEventObserver {
    
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val host = registry

        // Event that brings the owner up to the target state
        val upEvent = when (lifecycleState.ordinal) {
            // Ordinals 2, 3 and 4 are CREATED, STARTED and RESUMED. DESTROYED and INITIALIZED have
            // no up event, so only ON_DESTROY reaches them.
            2 -> Lifecycle.Event.ON_CREATE
            3 -> Lifecycle.Event.ON_START
            4 -> Lifecycle.Event.ON_RESUME
            else -> null
        }
        val invalidate = host.onInvalidateMenuCallback
        val providers = host.menuProviders
        val provider = observer
        if (event == upEvent) {
            providers.add(provider)
            invalidate.run()
            return
        }
        val destroyEvent = Lifecycle.Event.ON_DESTROY
        // ON_DESTROY is checked before the down event, so it always goes to
        // host.removeMenuProvider, even when lifecycleState is CREATED.
        if (event == destroyEvent) {
            host.removeMenuProvider(provider)
            return
        }
        // Event that takes the owner down from the target state
        val downEvent = when (lifecycleState.ordinal) {
            2 -> destroyEvent
            3 -> Lifecycle.Event.ON_STOP
            4 -> Lifecycle.Event.ON_PAUSE
            else -> null
        }
        if (event == downEvent) {
            providers.remove(provider)
            invalidate.run()
        }
    }

}
