// Stand-in for Room's invalidation-callback proxy (AAR-only): sends the tables to a remote binder.
package androidx.room

import android.os.IBinder
import android.os.Parcel

class InvalidationCallbackProxy : IMultiInstanceInvalidationCallback {
    @JvmField var remote: IBinder? = null

    override fun asBinder(): IBinder? = remote

    override fun onInvalidation(tables: Array<String>) {
        val data = Parcel.obtain()
        try {
            data.writeInterfaceToken(IMultiInstanceInvalidationCallback.DESCRIPTOR)
            data.writeStringArray(tables)
            remote?.transact(1, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
