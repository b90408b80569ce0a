// Stand-in for Play services' task source (AAR-only): keeps its result in its task.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    val task: Task<T> = Task()
    var isComplete: Boolean = false

    fun getResult(): T? = task.result

    fun setResult(result: T?) {
        task.result = result
        isComplete = true
    }
}
