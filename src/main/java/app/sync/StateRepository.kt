package app.sync

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult

/**
 * The SDK's observable state: the last result of any session, and each result with its session id.
 */
class StateRepository : SessionListener {
    val sdkState = MutableStateFlow(CheckResponseStatus.IDLE)
    val checkResult = MutableStateFlow<CheckResult?>(null)
    val checkResultPair = MutableSharedFlow<Pair<String, CheckResult>>(replay = 1, extraBufferCapacity = 16)
    val info = MutableSharedFlow<String>(extraBufferCapacity = 16)

    override fun onCheckResult(sessionId: String, result: CheckResult) {
        sdkState.value = result.status
        checkResult.value = result
        checkResultPair.tryEmit(sessionId to result)
    }
}
