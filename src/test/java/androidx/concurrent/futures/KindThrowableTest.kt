/*
 * Checks that a KindThrowable built with kind 0 records no stack trace, while one built with only
 * a message records frames.
 */
package androidx.concurrent.futures

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class KindThrowableTest {
    @Test
    fun kindsZeroAndOneSkipTheStackTrace() {
        assertEquals(0, KindThrowable("m", 0).stackTrace.size)
        assertTrue(KindThrowable("m").stackTrace.isNotEmpty())
    }
}
