/*
 * Checks that two HttpResponseContainer instances built from equal type info and equal payloads
 * compare equal.
 */
package httpresponse

import io.ktor.util.reflect.typeInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpResponseContainerTest {
    @Test
    fun equalsItsTwin() {
        assertEquals(HttpResponseContainer(typeInfo<String>(), "x"), HttpResponseContainer(typeInfo<String>(), "x"))
    }
}
