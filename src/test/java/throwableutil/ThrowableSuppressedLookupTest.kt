/*
 * Checks that the reflected addSuppressed method, invoked on one Throwable with another, puts it
 * in suppressed.
 */
package throwableutil

import org.junit.Assert.assertEquals
import org.junit.Test

class ThrowableSuppressedLookupTest {
    @Test
    fun findsAddSuppressed() {
        val t = Throwable()
        val s = Throwable()
        ThrowableSuppressedLookup.addSuppressedMethod!!.invoke(t, s)
        assertEquals(listOf(s), t.suppressed.toList())
    }
}
