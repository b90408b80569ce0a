// Stand-in for the host SDK's app session: its times and interruptions; persist() keeps a copy.
package tracking

class SessionState(val sessionStartTime: Long, var lastEventTime: Long?) {
    var interruptionCount: Int = 0

    fun persist() {
        persisted = Triple(sessionStartTime, lastEventTime, interruptionCount)
    }

    companion object {
        @JvmStatic
        var persisted: Triple<Long, Long?, Int>? = null
    }
}
