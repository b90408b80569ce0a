// Stand-in for one token's pending app events.
package analytics

class SessionEvents {
    val events = mutableListOf<LoggedEvent>()

    fun addEvent(event: LoggedEvent) {
        events.add(event)
    }
}
