// Stand-in for Room's IMultiInstanceInvalidationCallback (AAR-only).
package androidx.room

import android.os.IInterface

interface IMultiInstanceInvalidationCallback : IInterface {
    fun onInvalidation(tables: Array<String>)

    companion object {
        const val DESCRIPTOR: String = "androidx.room.IMultiInstanceInvalidationCallback"
    }
}
