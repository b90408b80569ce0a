/*
 * Checks that GateKeeper behaves as a value type: equal when both name and value match, with a
 * fixed hash and a name=value toString.
 */
package app.gatekeeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class GateKeeperTest {
    @Test
    fun equalityHashAndText() {
        assertEquals(GateKeeper("a", true), GateKeeper("a", true))
        assertNotEquals(GateKeeper("a", true), GateKeeper("a", false))
        assertEquals(3008, GateKeeper("a", true).hashCode())
        assertEquals("GateKeeper(name=a, value=true)", GateKeeper("a", true).toString())
    }
}
