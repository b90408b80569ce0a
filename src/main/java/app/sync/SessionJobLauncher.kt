package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.solnovia.sdk.CheckSession

/**
 * Runs a session's due calls (legacy processor) until the session stops.
 */
class SessionJobLauncher(private val scope: CoroutineScope) {
    fun startJob(session: CheckSession): Job = scope.launch {
        while (session.isActive(true)) {
            delay(session.stopwatch(System.currentTimeMillis()) ?: 1000L)
        }
    }
}
