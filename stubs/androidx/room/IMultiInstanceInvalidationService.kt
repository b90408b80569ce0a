// Stand-in for Room's IMultiInstanceInvalidationService (AAR-only).
package androidx.room

import android.os.IInterface

interface IMultiInstanceInvalidationService : IInterface {
    fun registerCallback(callback: IMultiInstanceInvalidationCallback, name: String?): Int
    fun unregisterCallback(callback: IMultiInstanceInvalidationCallback, clientId: Int)
    fun broadcastInvalidation(clientId: Int, tables: Array<String>)

    companion object {
        const val DESCRIPTOR: String = "androidx.room.IMultiInstanceInvalidationService"
    }
}
