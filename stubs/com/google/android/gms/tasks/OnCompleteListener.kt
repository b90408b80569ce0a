// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services, AAR-only).
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
