// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Play services, AAR-only).
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    val task: Task<T> = Task()

    fun setResult(value: T) {
        task.result = value
    }
}
