// Stand-in for Room's MultiInstanceInvalidationService (AAR-only): the state its binder MultiInstanceInvalidationBinder keeps.
package androidx.room

import android.os.RemoteCallbackList

class MultiInstanceInvalidationService {
    // Last client id handed out.
    @JvmField var maxClientId: Int = 0
    // Client names by id.
    @JvmField val clientNames: MutableMap<Int, String> = HashMap()
    // Registered callbacks; also the lock.
    @JvmField val callbackList: RemoteCallbackList<IMultiInstanceInvalidationCallback> = RemoteCallbackList()
}
