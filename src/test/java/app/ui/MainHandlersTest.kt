/*
 * Checks two things under Robolectric's main looper. First, createHandler binds its handler to the
 * looper it is given. Second, disposing an ObserverDisposable undoes a registration according to
 * its kind: kind 0 cancels a runnable on a MainHandler's handler, and kind 1 detaches a listener
 * from the watcher stored for a path in ObserverRegistry.map.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import watch.ObserverRegistry

@RunWith(RobolectricTestRunner::class)
class MainHandlersTest {
    @Test
    fun createsAHandlerOnTheLooper() {
        assertSame(Looper.getMainLooper(), createHandler(Looper.getMainLooper()).looper)
    }

    @Test
    fun disposingRemovesTheRunnableOrTheLastListener() {
        val handler = Handler(Looper.getMainLooper())
        val r = Runnable {}
        handler.postDelayed(r, 1000)
        // Kind 0 wraps the handler in a MainHandler, and dispose must cancel the runnable that was
        // posted 1000 ms ahead, before it could run.
        ObserverDisposable(0, MainHandler(handler, false), r).dispose()
        assertFalse(handler.hasCallbacks(r))

        val watcher = ObserverRegistry.Watcher("/tmp")
        val first = listeners.PathListener {}
        val second = listeners.PathListener {}
        watcher.observers += listOf(first, second)
        // ObserverRegistry.map is shared state. After the first dispose, the test expects the path
        // entry to stay because second is still attached. After the second dispose, the entry is
        // gone because no observers are left.
        ObserverRegistry.map["/tmp"] = watcher
        ObserverDisposable(1, "/tmp", first).dispose()
        assertTrue(ObserverRegistry.map.containsKey("/tmp"))
        ObserverDisposable(1, "/tmp", second).dispose()
        assertFalse(ObserverRegistry.map.containsKey("/tmp"))
    }
}
