// Stand-in for the app-events disk store: keeps persisted events in memory.
package analytics

object EventStore {
    @JvmField
    val persisted = HashMap<TokenAppIdPair, MutableList<LoggedEvent>>()

    @JvmStatic
    fun persistEvents(token: TokenAppIdPair, events: SessionEvents) {
        persisted.getOrPut(token) { mutableListOf() }.addAll(events.events)
    }
}
