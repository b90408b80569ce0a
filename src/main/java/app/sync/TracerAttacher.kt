package app.sync

import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.WageringPeriodicChecker

class TracerAttacher(
    private val tracerOwner: SessionMonitor2,
    private val traceScheduler: WageringPeriodicChecker,
    private val session: CheckSession
) {
    /**
     * The tracer is attached before the trace for session is scheduled.
     */
    suspend operator fun invoke() {
        tracerOwner.logMessage("Attaching network tracer")
        m9.v0_2.n(m9.j(tracerOwner.channel, 5))
        tracerOwner.logMessage("Scheduling trace")
        traceScheduler.started.schedule(session)
    }
}
