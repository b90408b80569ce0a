// Stand-in for Play services' task source: keeps its result.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    private var value: T? = null
    var isComplete: Boolean = false

    fun getResult(): T? = value

    fun setResult(result: T?) {
        value = result
        isComplete = true
    }
}
