package app.sync

import tech.solnovia.sdk.CheckSession

/**
 * Handles connection changes. Does nothing when final; otherwise resets timings
 * when connected, then waits and checks the device.
 */
internal class ReconnectHandler(
    private val monitor: SessionCheckLoop,
    private val isFinal: Boolean,
) {
    suspend operator fun invoke(session: CheckSession, connected: Boolean) {
        if (isFinal) return

        // Timings reset only on connect. A disconnect still waits and checks the device.
        if (connected) monitor.resetTimings()
        monitor.awaitTimeWindow()
        monitor.checkDevice()
    }
}
