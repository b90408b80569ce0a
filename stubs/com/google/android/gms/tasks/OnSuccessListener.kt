// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services, AAR-only).
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
