// Stand-in for Room's invalidation-callback proxy (AAR-only): sends the tables to a remote binder.
package androidx.room

import android.os.IBinder
import android.os.Parcel

class h_2 : i_2 {
    @JvmField var a: IBinder? = null

    override fun asBinder(): IBinder? = a

    override fun a(tables: Array<String>) {
        val data = Parcel.obtain()
        try {
            data.writeInterfaceToken(i_2.g)
            data.writeStringArray(tables)
            a?.transact(1, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
