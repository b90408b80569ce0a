/*
 * Tests KindRunnable, and one KindFunction case, across several kinds: resuming a suspended
 * coroutine from a ListenableFuture, delivering a typeface or a value to callbacks, resuming a
 * continuation, running a LimitedExecutor worker loop, and the activity recreation helpers that
 * record a token, run with registered callbacks and stop an activity by reflection.
 */
package androidx.concurrent.futures

import android.app.Application
import android.graphics.Typeface
import androidx.room.ValueHolder
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import consumers.ValueConsumer
import dispatching.LimitedExecutor
import fonts.TypefaceCallback
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recreation.ActivityStopMethods
import recreation.LifecycleCheckCallbacks

@RunWith(RobolectricTestRunner::class)
class KindRunnableTest {
    /**
     * yield lets the async block suspend and register its listener before settle completes the
     * future; the direct executor runs the listener on the settling thread, and runCatching turns
     * a resumed exception into a failed Result.
     */
    private fun await(future: SettableFuture<String>, settle: () -> Unit): Result<Any?> = runBlocking {
        val result = async {
            runCatching { suspendCancellableCoroutine<Any?> { future.addListener(KindRunnable(future, it), MoreExecutors.directExecutor()) } }
        }
        yield()
        settle()
        result.await()
    }

    @Test
    fun awaitsAListenableFuture() {
        val ok = SettableFuture.create<String>()
        assertEquals("v", await(ok) { ok.set("v") }.getOrThrow())
        val failing = SettableFuture.create<String>()
        val e = IllegalStateException("e")
        // A failed future resumes with the very same exception, not a wrapper.
        assertSame(e, await(failing) { failing.setException(e) }.exceptionOrNull())
        val cancelled = SettableFuture.create<String>()
        assertTrue(await(cancelled) { cancelled.cancel(false) }.exceptionOrNull() is CancellationException)
        val observed = SettableFuture.create<String>()
        // Kind 0 cancels the future when invoked with null.
        KindFunction(observed, 0).invoke(null)
        assertTrue(observed.isCancelled)
    }

    @Test
    fun deliversTypefaceAndValues() {
        val got = ArrayList<Any?>()
        val callback = object : TypefaceCallback() {
            override fun onTypeface(typeface: Typeface) { got += typeface }
            override fun onTypefaceFailed(reason: Int) {}
        }
        KindRunnable(1, ValueHolder(callback), Typeface.DEFAULT).run()
        // A holder without a callback is skipped without error, so only two values arrive.
        KindRunnable(1, ValueHolder(null), Typeface.DEFAULT).run()
        KindRunnable(2, ValueConsumer { got += it }, "v").run()
        assertEquals(listOf(Typeface.DEFAULT, "v"), got)
        // Kind 3 resumes the continuation with Unit.
        val resumed = runBlocking { suspendCancellableCoroutine<Unit> { KindRunnable(3, Dispatchers.Unconfined, it).run() } }
        assertEquals(Unit, resumed)
    }

    /**
     * Collects dispatched blocks instead of running them; needsDispatch fixes what
     * isDispatchNeeded reports.
     */
    private class Delegate(val needsDispatch: Boolean) : CoroutineDispatcher() {
        val dispatched = ArrayList<Runnable>()
        override fun isDispatchNeeded(context: CoroutineContext) = needsDispatch
        override fun dispatch(context: CoroutineContext, block: Runnable) { dispatched += block }
    }

    private fun runWorker(delegate: Delegate, ran: MutableList<Int>): List<Throwable> {
        val executor = LimitedExecutor(delegate, 1)
        // Task 5 throws, to show a single failure does not stop the worker.
        val tasks = (1..20).map { i -> Runnable { ran += i; if (i == 5) throw IllegalStateException("5") } }
        // The first task goes to the worker directly and the other 19 are queued, with
        // runningWorkers set to 1 as if that worker were already counted.
        executor.queue.addAll(tasks.drop(1))
        executor.runningWorkers = 1
        val handled = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The thread's uncaught-exception handler is swapped to collect the failure of task 5 and
        // restored in finally so later tests keep the original.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, t -> handled += t }
        try {
            // The worker runs on the calling thread.
            KindRunnable(executor, tasks[0]).run()
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        return handled
    }

    @Test
    fun limitedWorkerRunsAllInOrderAndYieldsAfterSixteen() {
        val ran = ArrayList<Int>()
        // Without dispatch needed, the worker runs all 20 in order and passes the one exception to
        // the handler.
        val handled = runWorker(Delegate(false), ran)
        assertEquals((1..20).toList(), ran)
        assertEquals(listOf("5"), handled.map { it.message })
        val yielding = Delegate(true)
        val ranBeforeYield = ArrayList<Int>()
        // When dispatch is needed the worker stops after 16 tasks and dispatches itself once to
        // the delegate.
        runWorker(yielding, ranBeforeYield)
        assertEquals((1..16).toList(), ranBeforeYield)
        assertEquals(1, yielding.dispatched.size)
    }

    /**
     * Two overloads found by reflection: the three-argument one records the reason and throws, the
     * two-argument one records the token.
     */
    class Stopper {
        val calls = ArrayList<Any?>()
        fun stop(token: Any?, finishing: Boolean, reason: String) {
            calls += reason
            throw RuntimeException("Unable to stop activity")
        }
        fun stop(token: Any?, finishing: Boolean) {
            calls += token
        }
    }

    @Test
    fun activityRecreationHelpers() {
        val callbacks = LifecycleCheckCallbacks()
        // Kind 5 stores the token on the callbacks.
        KindRunnable(5, callbacks, "token").run()
        assertEquals("token", callbacks.token)
        val app = RuntimeEnvironment.getApplication() as Application
        app.registerActivityLifecycleCallbacks(callbacks)
        // Kind 6 runs with the application and the registered callbacks; the test checks only that
        // it completes.
        KindRunnable(6, app, callbacks).run()

        // The method handle is global, so it is saved and put back in finally.
        val saved = ActivityStopMethods.performStopWithReason
        val boolean = Boolean::class.javaPrimitiveType
        try {
            val stopper = Stopper()
            // The reason-taking method is preferred; its failure arrives wrapped by reflection and
            // is swallowed.
            ActivityStopMethods.performStopWithReason = Stopper::class.java.getMethod("stop", Any::class.java, boolean, String::class.java)
            KindRunnable(7, stopper, "t").run()
            ActivityStopMethods.performStopWithReason = null
            // With no reason-taking method set, the two-argument method is used.
            ActivityStopMethods.performStop = Stopper::class.java.getMethod("stop", Any::class.java, boolean)
            KindRunnable(7, stopper, "t").run()
            // The first call passed the reason "AppCompat recreation", the fallback call the token
            // "t".
            assertEquals(listOf<Any?>("AppCompat recreation", "t"), stopper.calls)
        } finally {
            ActivityStopMethods.performStopWithReason = saved
        }
    }
}
