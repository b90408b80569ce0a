/*
 * Runs one of several actions chosen by kind, each reading fixed types from target and payload.
 * Kind 0 moves a future's outcome into a coroutine continuation, and kind 3 resumes a continuation
 * on a dispatcher without dispatching. Kind 4 is a worker loop that drains a LimitedExecutor and
 * stores the next task in target. The remaining kinds pass a value to a callback, or register,
 * unregister or stop lifecycle objects.
 */
package androidx.concurrent.futures

import android.app.Application
import android.graphics.Typeface
import androidx.room.ValueHolder
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import consumers.ValueConsumer
import coroutines.ExceptionHandlers
import dispatching.DispatchSupport
import dispatching.LimitedExecutor
import fonts.TypefaceCallback
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import recreation.ActivityStopMethods
import recreation.LifecycleCheckCallbacks

/**
 * Runnable whose work is chosen by its kind.
 */
class KindRunnable(@JvmField val kind: Int, @JvmField var target: Any?, @JvmField val payload: Any?) : Runnable {

  /**
   * Kind 0 keeps the future in target and the continuation in payload.
   */
  constructor(futureToObserve: ListenableFuture<*>, continuation: CancellableContinuation<*>?) :
      this(0, futureToObserve, continuation)

  /**
   * Kind 4 keeps the first task in target and the executor in payload.
   */
  constructor(executor: LimitedExecutor?, runnable: Runnable?) : this(4, runnable, executor)

  override fun run() {
    when (kind) {
      0 -> {
        val future = target as ListenableFuture<*>
        val completion = payload as CancellableContinuation<Any?>
        // A cancelled future cancels the continuation instead of reading a result.
        if (future.isCancelled) {
          completion.cancel(null)
        } else {
          try {
            completion.resumeWith(Result.success(Uninterruptibles.getUninterruptibly(future)))
          } catch (e: ExecutionException) {
            // The continuation fails with the wrapped cause, not with the ExecutionException
            // itself.
            val exception = e.cause!!
            completion.resumeWith(Result.failure(exception))
          }
        }
      }
      1 -> ((target as ValueHolder).value as TypefaceCallback?)
          ?.onTypeface(payload as Typeface)
      2 -> (target as ValueConsumer).accept(payload)
      3 -> with(payload as CancellableContinuation<Unit>) { (target as CoroutineDispatcher).resumeUndispatched(Unit) }
      4 -> try {
        // Counts the tasks this run has polled, so it can yield to the delegate.
        var count = 0
        while (true) {
          try {
            (target as Runnable).run()
          } catch (t: Throwable) {
            // A failing task is reported to the handler, and the loop goes on.
            ExceptionHandlers.handle(t, kotlin.coroutines.EmptyCoroutineContext)
          }
          // An empty queue ends this run.
          val runnable = (payload as LimitedExecutor).pollTask() ?: return
          // The next task is kept in target, so a re-dispatched run starts with it.
          target = runnable
          // After the 16th task runs and a 17th is polled, this runnable re-dispatches itself if
          // the delegate needs it. The 17th task then runs first in the new run.
          if (++count >= 16) {
            val executor = payload as LimitedExecutor
            if (DispatchSupport.needsDispatch(executor.delegate, executor)) {
              DispatchSupport.dispatch(executor.delegate, executor, this@KindRunnable)
              return
            }
          }
        }
      } catch (e: Throwable) {
        val executor = payload as LimitedExecutor
        // When an error leaves the loop, the executor's worker count drops under its lock and the
        // error is rethrown.
        synchronized(executor.lock) {
          LimitedExecutor.workerCount.decrementAndGet(executor)
        }
        throw e
      }
      5 -> (target as LifecycleCheckCallbacks).token = payload
      6 -> (target as Application).unregisterActivityLifecycleCallbacks((payload as LifecycleCheckCallbacks))
      else -> {
        try {
          // The stop method that takes a reason is used when it exists; otherwise the
          // three-argument performStop is used.
          val mStop = ActivityStopMethods.performStopWithReason
          if (mStop != null) {
            mStop.invoke(target, payload, false, "AppCompat recreation")
          } else {
            ActivityStopMethods.performStop.invoke(target, payload, false)
          }
        } catch (t: RuntimeException) {
          // Only a plain RuntimeException whose message starts with "Unable to stop" is rethrown;
          // every other failure is swallowed.
          if (t.javaClass == RuntimeException::class.java
            && t.message != null && t.message!!.startsWith("Unable to stop")) {
            throw t
          }
        } catch (t: Throwable) {
        }
      }
    }
  }
}
