/*
 * Tests KindFunction, whose second constructor argument picks what invoke does with the first:
 * checking a view entry's transition name against a list, writing 0 into LiveData for a missing
 * time, turning a JSON field into an encoded query pair, recording a failure on a store and
 * closing its connection, and wrapping a file in a connection that carries the owner's coroutine
 * context.
 */
package androidx.concurrent.futures

import android.view.View
import androidx.lifecycle.MutableLiveData
import coroutines.ContextOwner
import java.io.File
import java.util.AbstractMap.SimpleEntry
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.FailedState
import storage.FileConnection
import storage.Store

@RunWith(RobolectricTestRunner::class)
class KindFunctionTest {
    @Test
    fun filtersViewsByName() {
        val view = View(RuntimeEnvironment.getApplication()).apply { transitionName = "a" }
        assertEquals(true, KindFunction(listOf("a"), 1).invoke(SimpleEntry("k", view)))
        assertEquals(false, KindFunction(listOf("b"), 1).invoke(SimpleEntry("k", view)))
    }

    @Test
    fun missingTimeBecomesZero() {
        val liveData = MutableLiveData<Long?>()
        // A null input is stored as 0, not null.
        KindFunction(liveData, null).invoke(null)
        assertEquals(0L, liveData.getValue())
    }

    @Test
    fun jsonFieldToQueryPair() {
        val json = JSONObject("{\"a b\":1}")
        // Spaces in the key are encoded as '+', and a key absent from the JSON yields null.
        assertEquals("a+b=1", KindFunction(json, 3).invoke("a b"))
        assertNull(KindFunction(json, 3).invoke("zz"))
    }

    @Test
    fun completionRecordsFailureAndClosesOnlyAnOpenConnection() {
        var closed = 0
        val store = Store(lazy { storage.Connection { closed++ } })
        val e = IllegalStateException()
        KindFunction(store, 4).invoke(e)
        // The failure becomes the store's state; the lazy connection was never opened, so close is
        // not called.
        assertEquals(FailedState(e), store.state.current)
        assertEquals(0, closed)
        // Reading the lazy value opens the connection, so the next completion closes it exactly
        // once.
        store.connection.value
        KindFunction(store, 4).invoke(null)
        assertEquals(1, closed)
    }

    @Test
    fun fileToConnection() {
        val f = File("x")
        // The connection keeps the same file object and the context returned by the owner.
        val connection = KindFunction(ContextOwner { EmptyCoroutineContext }, 5).invoke(f) as FileConnection
        assertSame(f, connection.file)
        assertSame(EmptyCoroutineContext, connection.context)
    }
}
