package androidx.concurrent.futures

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class C_2Test {
    @Test
    fun kindsZeroAndOneSkipTheStackTrace() {
        assertEquals(0, c_2("m", 0).stackTrace.size)
        assertTrue(c_2("m").stackTrace.isNotEmpty())
    }
}
