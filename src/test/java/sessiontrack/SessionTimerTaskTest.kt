/*
 * Drives SessionTimerTask with explicit timestamps and checks the session state kept in static
 * singletons. The first test resets SdkSettings, AppSettingsManager, SessionTracker and
 * SessionReporter before it starts, because those statics outlive a single test. Each event then
 * starts, extends, interrupts or ends a session according to its gap from the previous event. The
 * second test uses the other constructor, which sends a rendered-output event through a
 * RendererEventDispatcher.
 */
package sessiontrack

import internal.AppSettings
import internal.AppSettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.PeriodId
import player.PlaybackState
import player.PlayerCore
import player.RenderedOutputEvent
import player.Timeline
import sdk.SdkSettings
import sessions.SessionReporter
import sessions.SessionTracker
import tracking.SessionState

@RunWith(RobolectricTestRunner::class)
class SessionTimerTaskTest {
    private fun event(ts: Long) = SessionTimerTask(RuntimeEnvironment.getApplication(), "Main", ts).run()

    @Test
    fun sessionStartsCountsInterruptionsAndEndsAfterTheTimeout() {
        SdkSettings.setAppId("app")
        AppSettingsManager.setSettings("app", null)
        SessionTracker.currentSession = null
        SessionReporter.reports.clear()
        event(0L)
        assertEquals(listOf("start Main"), SessionReporter.reports)
        // A 500 ms gap leaves the interruption count at 0, while the later 5 000 ms gap counts
        // one.
        event(500L)
        assertEquals(0, SessionTracker.currentSession!!.interruptionCount)
        event(5_500L)
        assertEquals(1, SessionTracker.currentSession!!.interruptionCount)
        // Persisted as start time, last event time and interruption count.
        assertEquals(Triple<Long, Long?, Int>(0L, 5_500L, 1), SessionState.persisted)
        // Past the default 60 s: the session ends and a new one starts at this event.
        event(95_500L)
        // The 90 000 ms gap from 5 500 to 95 500 ends the session, reporting its one interruption,
        // and starts a new one at 95 500.
        assertEquals(listOf("start Main", "end Main 1", "start Main"), SessionReporter.reports)
        assertEquals(95_500L, SessionTracker.currentSession!!.sessionStartTime)
        assertEquals(0, SessionTracker.currentSession!!.interruptionCount)

        // The timeout comes from the app's settings.
        AppSettingsManager.setSettings("app", AppSettings().apply { sessionTimeoutSeconds = 10 })
        // With a 10 s timeout, the 10 500 ms gap from 95 500 ends and restarts the session again,
        // which adds two reports for five in all.
        event(106_000L)
        assertEquals(5, SessionReporter.reports.size)
    }

    @Test
    fun outputEventReachesListenersOnlyForTheCurrentOutput() {
        val core = PlayerCore(PlaybackState(Timeline(emptyMap()), PeriodId("a"), 0L, 0L), emptyList<Any>())
        val output = Any()
        core.currentOutput = output
        val dispatcher = RendererEventDispatcher(core)
        SessionTimerTask(dispatcher, output, 7L).run()
        SessionTimerTask(dispatcher, Any(), 8L).run()
        val dispatched = core.analyticsCollector.dispatched
        // Both outputs reach the analytics collector under 26 with their render times, but only
        // the current output reaches the listeners, and only once.
        assertEquals(listOf(26, 26), dispatched.map { it.second })
        assertEquals(listOf(7L, 8L), dispatched.map { (it.third as RenderedOutputEvent).renderTimeMs })
        assertEquals(19, (core.listeners.sent.single().second as analytics.TaskDispatcher).taskId)
        assertEquals(26, core.listeners.sent.single().first)
    }
}
