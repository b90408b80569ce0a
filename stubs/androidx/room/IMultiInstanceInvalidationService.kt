// Stand-in for Room's IMultiInstanceInvalidationService (AAR-only).
package androidx.room

import android.os.IInterface

interface k_2 : IInterface {
    fun b(callback: i_2, name: String?): Int
    fun d(callback: i_2, clientId: Int)
    fun c(clientId: Int, tables: Array<String>)

    companion object {
        const val h: String = "androidx.room.IMultiInstanceInvalidationService"
    }
}
