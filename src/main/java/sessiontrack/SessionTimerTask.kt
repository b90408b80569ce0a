package sessiontrack

import analytics.TaskDispatcher
import android.content.Context
import appconfig.ConfigProvider
import player.RenderedOutputEvent
import sdk.SdkSettings
import sessions.SessionReporter
import sessions.SessionTracker
import tracking.SessionState

// kind 0 dispatches an output event, any other kind updates session timing
class SessionTimerTask private constructor(
    val kind: Int,
    val timestamp: Long,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Session-timing task (kind 1): target is the activity name, payload the context.
     */
    constructor(appContext: Context, activityName: String, timestamp: Long) : this(1, timestamp, activityName, appContext)

    /**
     * Dispatch task (kind 0): target is the dispatcher, payload the output.
     */
    constructor(dispatcher: RendererEventDispatcher, output: Any?, timestamp: Long) : this(0, timestamp, dispatcher, output)

    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = target as RendererEventDispatcher
                val host = dispatcher.listener.player
                val collector = host.analyticsCollector
                val token = collector.generateEventTime(collector.periodQueueTracker.readingPeriod)
                collector.dispatchEvent(token, 26, RenderedOutputEvent(token, payload, timestamp))
                // Listeners are notified only if this output is still the host's current one,
                // compared by identity.
                if (host.currentOutput === payload) {
                    host.listeners.sendEvent(26, TaskDispatcher(19))
                }
            }
            else -> {
                val currentTimestamp = timestamp
                val triggered = target as String
                val ctx = payload as Context

                val existingState = SessionTracker.currentSession
                val existingStartTime = existingState?.lastEventTime

                // The first event with no session starts one and reports its start.
                if (SessionTracker.currentSession == null) {
                    SessionTracker.currentSession = SessionState(currentTimestamp, null)
                    SessionReporter.reportStart(ctx, triggered, SessionTracker.appId)
                } else if (existingStartTime != null) {
                    // With the default 60-second timeout the limit is 60000 ms: a 90000 ms gap
                    // ends the session and starts a new one, a 5000 ms gap counts one
                    // interruption, and 1000 ms or less changes nothing.
                    val gapMs = currentTimestamp - existingStartTime
                    val storageDuration = ConfigProvider.get(SdkSettings.applicationId())?.sessionTimeoutSeconds ?: 60
                    val limitMs = storageDuration * 1000

                    if (gapMs > limitMs) {
                        SessionReporter.reportEnd(triggered, SessionTracker.currentSession, SessionTracker.appId)
                        SessionReporter.reportStart(ctx, triggered, SessionTracker.appId)
                        SessionTracker.currentSession = SessionState(currentTimestamp, null)
                    } else if (gapMs > 1000L) {
                        val state = SessionTracker.currentSession
                        if (state != null) {
                            state.interruptionCount = state.interruptionCount + 1
                        }
                    }
                }

                // The last event time is updated on every path, so the next gap is measured from
                // this event.
                val state2 = SessionTracker.currentSession
                if (state2 != null) {
                    state2.lastEventTime = timestamp
                }

                // Persisted after the update so the stored state holds this event's time.
                val state3 = SessionTracker.currentSession
                state3?.persist()
            }
        }
    }
}
