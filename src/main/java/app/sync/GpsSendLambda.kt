package app.sync

import kotlinx.coroutines.Job

import dto.MetricType
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.CheckSender

internal class GpsSendLambda(
    private val job: Job,
    private val forceSend: Boolean,
    private val checkSender: CheckSender,
    private val session: CheckSession,
) : suspend (CheckSession, Boolean) -> Unit {

    // Waits for the job, then either syncs right away or, when allowed, sends while timing GPS_SEND_TIME.
    override suspend fun invoke(ignoredSession: CheckSession, ignoredFlag: Boolean) {
        // Nothing is sent before the job completes; join returns normally even if it was
        // cancelled.
        job.join()
        // Invoke arguments are ignored; the session given at construction is used.
        if (forceSend) {
            checkSender.syncManager.sync(session, false)
        } else if (!util.SdkHelpers.usesSyncCheck(session)) {
            val manager = checkSender.syncManager
            session.metricTimer.measure(MetricType.GPS_SEND_TIME, SyncManagerLambda(1, manager, session))
        }
    }
}
