/*
 * Forwards a lifecycle owner's start and stop events to the holder's onStart and onStop, so the
 * holder hears only when the owner becomes started or stops.
 */
package tech.solnovia.sdk

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.sync.LifecycleObserverHolder

class SubscribeToLifecycleObserver(val callbacks: LifecycleObserverHolder) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        callbacks.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        callbacks.onStop()
    }
}
