// Stand-in for Room's IMultiInstanceInvalidationCallback (AAR-only).
package androidx.room

import android.os.IInterface

interface i_2 : IInterface {
    fun a(tables: Array<String>)

    companion object {
        const val g: String = "androidx.room.IMultiInstanceInvalidationCallback"
    }
}
