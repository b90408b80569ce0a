// Stand-in for the media player's listener set: an event is invoked on each listener.
package player

import listener.ListenerEvent

class ListenerSet {
    val listeners = mutableListOf<Any?>()
    val sent = mutableListOf<Pair<Int, ListenerEvent>>()

    fun sendEvent(eventId: Int, event: ListenerEvent) {
        sent.add(eventId to event)
        listeners.forEach { event.invoke(it) }
    }
}
