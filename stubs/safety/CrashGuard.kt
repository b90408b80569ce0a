// Stand-in for the host SDK's crash guard: an object that threw is flagged and then skipped.
package safety

import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {
    private val crashing: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun isDisabled(o: Any): Boolean = synchronized(crashing) { crashing.contains(o) }

    @JvmStatic
    fun handle(o: Any, t: Throwable) {
        synchronized(crashing) { crashing.add(o) }
    }

    @JvmStatic
    fun isObjectCrashing(o: Any): Boolean = isDisabled(o)

    @JvmStatic
    fun handleThrowable(o: Any, t: Throwable) = handle(o, t)
}
