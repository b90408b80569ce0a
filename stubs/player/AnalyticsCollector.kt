// Stand-in for the media player's analytics collector: records each event it dispatches.
package player

import listener.ListenerEvent

class AnalyticsCollector {
    class EventTime(val period: Any?)

    class PeriodQueueTracker {
        var readingPeriod: Any? = null
    }

    val periodQueueTracker = PeriodQueueTracker()
    val dispatched = mutableListOf<Triple<EventTime, Int, ListenerEvent>>()

    fun generateEventTime(period: Any?): EventTime = EventTime(period)

    fun dispatchEvent(eventTime: EventTime, eventId: Int, event: ListenerEvent) {
        dispatched.add(Triple(eventTime, eventId, event))
    }
}
