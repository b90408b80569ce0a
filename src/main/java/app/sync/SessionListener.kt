package app.sync

import tech.solnovia.sdk.CheckResult

/** What sessions report their results to. */
interface SessionListener {
    fun onCheckResult(sessionId: String, result: CheckResult)
}
