package app.sync

import kotlinx.coroutines.Job

import dto.MetricType
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.CheckSender

internal class GpsSendLambda(
    private val scope: Job,
    private val forceSend: Boolean,
    private val label: CheckSender,
    private val state: CheckSession,
) : suspend (CheckSession, Boolean) -> Unit {

    // Waits for the job, then either syncs right away or, when allowed, sends while timing GPS_SEND_TIME.
    override suspend fun invoke(p1: CheckSession, p2: Boolean) {
        // Nothing is sent before the job completes; join returns normally even if it was
        // cancelled.
        scope.join()
        // Invoke arguments are ignored; the state given at construction is used.
        if (forceSend) {
            label.syncManager.sync(state, false)
        } else if (!util.SdkHelpers.usesSyncCheck(state)) {
            val manager = label.syncManager
            state.metricTimer.measure(MetricType.GPS_SEND_TIME, SyncManagerLambda(1, manager, state))
        }
    }
}
