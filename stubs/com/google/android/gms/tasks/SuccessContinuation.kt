// Stand-in for com.google.android.gms.tasks.SuccessContinuation (Play services, AAR-only).
package com.google.android.gms.tasks

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}
