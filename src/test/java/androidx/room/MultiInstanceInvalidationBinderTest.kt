/*
 * Tests that a broadcast from one registered client reaches only the other callbacks registered
 * under the same name, and never the sender. The Callback class records each table list it
 * receives and returns itself as its binder. Binder needs Android classes, so the test runs under
 * Robolectric.
 */
package androidx.room

import android.os.Binder
import android.os.IBinder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiInstanceInvalidationBinderTest {
    class Callback : Binder(), IMultiInstanceInvalidationCallback {
        val received = ArrayList<List<String>>()
        override fun asBinder(): IBinder = this
        override fun onInvalidation(tables: Array<String>) {
            received += tables.toList()
        }
    }

    @Test
    fun invalidationReachesOtherClientsOfTheSameNameOnly() {
        val service = MultiInstanceInvalidationBinder(MultiInstanceInvalidationService())
        val (cb1, cb2, cb3) = List(3) { Callback() }
        val id1 = service.registerCallback(cb1, "db")
        service.registerCallback(cb2, "db")
        service.registerCallback(cb3, "x")
        service.broadcastInvalidation(id1, arrayOf("t"))
        assertEquals(listOf<List<String>>(), cb1.received)
        assertEquals(listOf(listOf("t")), cb2.received)
        assertEquals(listOf<List<String>>(), cb3.received)
        // Registering under a null name gives back id 0.
        assertEquals(0, service.registerCallback(Callback(), null))
    }
}
