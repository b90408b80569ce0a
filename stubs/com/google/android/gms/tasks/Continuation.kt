// Stand-in for com.google.android.gms.tasks.Continuation (Play services, AAR-only).
package com.google.android.gms.tasks

fun interface Continuation<T, R> {
    fun then(task: Task<T>): R
}
