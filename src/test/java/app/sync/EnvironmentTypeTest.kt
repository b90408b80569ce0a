/*
 * Checks EnvironmentType.splitKey: a key starting with an environment's prefix yields the bare key
 * and that environment, and a key with no known prefix maps to PRODUCTION.
 */
package app.sync

import org.junit.Assert.assertEquals
import org.junit.Test

class EnvironmentTypeTest {

    @Test
    fun prefixedKeySplitsIntoBareKeyAndItsEnvironment() {
        val key = EnvironmentType.STAGING.prefix + "demo-client-key"
        assertEquals("demo-client-key" to EnvironmentType.STAGING, EnvironmentType.splitKey(key))
    }

    @Test
    fun keyWithNoKnownPrefixIsProduction() {
        assertEquals("demo-client-key" to EnvironmentType.PRODUCTION, EnvironmentType.splitKey("demo-client-key"))
    }
}
