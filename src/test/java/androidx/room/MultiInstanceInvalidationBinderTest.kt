package androidx.room

import android.os.Binder
import android.os.IBinder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class A0_2Test {
    class Callback : Binder(), i_2 {
        val received = ArrayList<List<String>>()
        override fun asBinder(): IBinder = this
        override fun a(tables: Array<String>) {
            received += tables.toList()
        }
    }

    @Test
    fun invalidationReachesOtherClientsOfTheSameNameOnly() {
        val service = a0_2(MultiInstanceInvalidationService())
        val (cb1, cb2, cb3) = List(3) { Callback() }
        val id1 = service.b(cb1, "db")
        service.b(cb2, "db")
        service.b(cb3, "x")
        service.c(id1, arrayOf("t"))
        assertEquals(listOf<List<String>>(), cb1.received)
        assertEquals(listOf(listOf("t")), cb2.received)
        assertEquals(listOf<List<String>>(), cb3.received)
        assertEquals(0, service.b(Callback(), null))
    }
}
