// Stand-in for com.google.android.gms.tasks.Task (Play services, AAR-only): a result holder.
package com.google.android.gms.tasks

open class Task<T> {
    @JvmField var result: T? = null
}
