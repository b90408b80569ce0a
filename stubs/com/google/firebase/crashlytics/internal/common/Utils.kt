// Stand-in for Crashlytics' Utils (Firebase, AAR-only): releases the latch when the task is done.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch

object Utils {
    @JvmStatic
    fun a(latch: CountDownLatch, task: Task<*>): Any? {
        latch.countDown()
        return null
    }
}
