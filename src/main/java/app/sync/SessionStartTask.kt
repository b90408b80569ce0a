/*
 * Makes one attempt to start a session: it applies the config, resolves the host for the session's
 * jurisdiction, stores it, and asks the scheduler to start, launching the job only on success. A
 * false result or an exception leads to the stop check at the end.
 */
package app.sync

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.WageringPeriodicChecker

internal class SessionStartTask(
    private val session: CheckSession,
    private val hostResolver: FeatureConfig,
    private val periodicChecker: WageringPeriodicChecker
) {
    suspend operator fun invoke() {
        var success = false
        var error: Exception? = null
        try {
            session.setConfig(hostResolver)
            val jurisdiction = session.getJurisdictionArea()
            // The jurisdiction id may be null; resolution is given 30 seconds.
            val resolvedHost = hostResolver.resolveStandFor(
                jurisdiction?.id,
                30.toDuration(DurationUnit.SECONDS)
            )
            session.host.ref.set(resolvedHost)
            success = periodicChecker.actionScheduler.wageringStart(session)
            if (success) {
                periodicChecker.actionExecutor.startJob(session)
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it is caught first and rethrown to keep
            // cancellation working and to skip the stop check.
            throw e
        } catch (e: Exception) {
            // Any other exception counts as failure, so the stop check below still runs.
            error = e
            WageringPeriodicChecker.loggerProvider.logger
                .e("Session start failed for ${periodicChecker.session.config}", error)
            success = false
        }
        if (!success) {
            val storedSession = periodicChecker.sessionManager.getSession(session.config)
            // Stops unless the stored session is pristine and its timeout check passes; error
            // stays null when wageringStart simply returned false.
            if (!storedSession.isPristine() || !storedSession.checkTimeouts(outcome = true)) {
                CheckSession.stopWithReason(
                    session,
                    outcome = true,
                    "Session start failed - internal error",
                    error
                )
            }
        }
    }
}
