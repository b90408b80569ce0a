/*
 * Reports a failed check by building a missing-request record from the session and result, then
 * sending it on the SDK's coroutine scope. The handler is a function value that takes a session, a
 * result, a reason and an optional exception. Building the record is wrapped in runCatching, so
 * any throw, including one for a result without errors, ends in a log line and nothing is sent. A
 * built record goes to doSend with the session's host, or to obtainHostAndSend when reading
 * serviceId throws; invoke launches the send and returns without waiting for it.
 */
package app.sync

import util.randomId
import dto.ClientInfo
import dto.MissingRequest
import kotlinx.coroutines.launch
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.CheckSession

internal class CheckFailureHandler(
    private val sdkComponents: SdkComponents
) :
    (CheckSession, CheckResult, String, Throwable?) -> Unit {

    override fun invoke(
        session: CheckSession,
        result: CheckResult,
        reason: String,
        exception: Throwable?
    ) {
        // The time is read once so that the request and its wrapper carry the same sentAt.
        val sentAt = System.currentTimeMillis()
        val missingRequest = runCatching {
            // When the result has no requestId, a fresh random id is used as the record's
            // requestId instead.
            val checkId = result.requestId ?: randomId()
            val clientInfo = ClientInfo(
                sessionId = session.requestId(),
                requestId = checkId,
                userId = session.config.userId.ifEmpty { "empty-user" },
                deviceId = session.deviceId,
                systemInfo = session.systemInfo(),
                deviceInfo = CheckConfig.deviceInfo(),
                clientBrand = session.config.clientBrand,
                customData = session.requestId.ref.get(),
                requestType = result.nextCheckType
            )
            // A null errors list throws here, and an empty list throws from first(); runCatching
            // turns both into a null record.
            MissingRequestWithMetadata(session.fullClientKey, MissingRequest(reason, result.nextCheckInterval, clientInfo, sentAt, result.errors?.first()?.code ?: throw IllegalArgumentException("check result must have at least a single error"), exception?.toString()), sentAt, 1)
        }.getOrNull()
        if (missingRequest == null) {
            SdkComponents.LOG.getLogger().a("Missing request failure ${result.requestId}")
        } else {
            // A host from session.serviceId is used directly. If the call throws, a host is obtained
            // before sending. Both paths run in the scope without blocking.
            runCatching { session.serviceId }
                .let { result ->
                    result.getOrNull()?.let { host -> sdkComponents.scope.launch { sdkComponents.doSend(missingRequest, host) } }
                    if (result.isFailure) {
                        SdkComponents.LOG.getLogger().d("Missing request has no host - try to obtain")
                        sdkComponents.scope.launch {
                            sdkComponents.obtainHostAndSend(missingRequest)
                        }
                    }
                }
        }
    }
}
