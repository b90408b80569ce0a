// Stand-in for Room's MultiInstanceInvalidationService (AAR-only): the state its binder a0_2 keeps.
package androidx.room

import android.os.RemoteCallbackList

class MultiInstanceInvalidationService {
    // Last client id handed out.
    @JvmField var a: Int = 0
    // Client names by id.
    @JvmField val b: MutableMap<Int, String> = HashMap()
    // Registered callbacks; also the lock.
    @JvmField val c: RemoteCallbackList<i_2> = RemoteCallbackList()
}
