// Stand-in for the app-events logger's shared state: only the flush behaviour.
package analytics

object EventLoggerCore {
    // 1 = auto, 2 = explicit only
    @JvmStatic
    var behavior: Int = 1

    @JvmStatic
    fun flushBehavior(): Int = behavior
}
