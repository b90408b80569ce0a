/*
 * Waits until the owner's channel emits its first value, then asks the scheduler to start tracing
 * this session, with a log line before each step.
 */
package app.sync

import tech.solnovia.sdk.CheckSession
import kotlinx.coroutines.flow.first

internal class TracerAttacher(
    private val tracerOwner: SessionCheckLoop,
    private val traceScheduler: TraceRouteManager,
    private val session: CheckSession
) {
    suspend operator fun invoke() {
        tracerOwner.log("Attaching network tracer")
        tracerOwner.channel.first()
        tracerOwner.log("Scheduling trace")
        traceScheduler.startTrace(session)
    }
}
