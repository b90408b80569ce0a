// Stand-in for the host SDK's advanced matching: a switch.
package matching

import java.util.concurrent.atomic.AtomicBoolean

object MatchingManager {
    @JvmField
    val enabled = AtomicBoolean(false)
}
