// Stand-in for the host SDK's crash guard: an object that threw is flagged and then skipped.
package safety

import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {
    private val crashing: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun isDisabled(target: Any): Boolean = synchronized(crashing) { crashing.contains(target) }

    @JvmStatic
    fun handle(target: Any, throwable: Throwable) {
        synchronized(crashing) { crashing.add(target) }
    }

    @JvmStatic
    fun isObjectCrashing(target: Any): Boolean = isDisabled(target)

    @JvmStatic
    fun handleThrowable(target: Any, throwable: Throwable) = handle(target, throwable)
}
