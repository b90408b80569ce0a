package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Test

class LifecycleStateObserverTest {
    @Test
    fun providerFollowsTheStartedState() {
        var runs = 0
        val host = o_2 { runs++ }
        val provider = object : p_2 {}
        val observer = LifecycleStateObserver(host, Lifecycle.State.STARTED, provider)
        val owner = object : LifecycleOwner {
            override val lifecycle: Lifecycle get() = error("unused")
        }
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(listOf(provider), host.b)
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        assertEquals(listOf<p_2>(), host.b)
        assertEquals(2, runs)
        host.b.add(provider)
        observer.onStateChanged(owner, Lifecycle.Event.ON_DESTROY)
        assertEquals(listOf<p_2>(), host.b)
        assertEquals(3, runs)
    }
}
