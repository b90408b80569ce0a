/*
 * Checks that LifecycleStateObserver adds its MenuProvider on the event that reaches the target
 * state and removes it on stop and destroy, running the host's callback on each change.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Test

class LifecycleStateObserverTest {
    @Test
    fun providerFollowsTheStartedState() {
        var runs = 0
        val host = MenuHostHelper { runs++ }
        val provider = object : MenuProvider {}
        val observer = LifecycleStateObserver(host, Lifecycle.State.STARTED, provider)
        val owner = object : LifecycleOwner {
            // Throws if read, so the observer must not ask the owner for its lifecycle.
            override val lifecycle: Lifecycle get() = error("unused")
        }
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(listOf(provider), host.menuProviders)
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        assertEquals(listOf<MenuProvider>(), host.menuProviders)
        assertEquals(2, runs)
        // Put back by hand so that ON_DESTROY has something to remove.
        host.menuProviders.add(provider)
        observer.onStateChanged(owner, Lifecycle.Event.ON_DESTROY)
        assertEquals(listOf<MenuProvider>(), host.menuProviders)
        assertEquals(3, runs)
    }
}
