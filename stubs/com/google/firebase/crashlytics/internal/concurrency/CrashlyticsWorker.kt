// Stand-in for Crashlytics' CrashlyticsWorker (Firebase, AAR-only): continuations run in place.
package com.google.firebase.crashlytics.internal.concurrency

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task

object CrashlyticsWorker {
    @JvmStatic
    fun d(runnable: Runnable, task: Task<*>): Any? {
        runnable.run()
        return null
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun e(continuation: SuccessContinuation<*, *>, task: Task<*>): Any? =
        (continuation as SuccessContinuation<Any?, Any?>).then(task.result)
}
