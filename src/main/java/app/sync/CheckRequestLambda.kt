/*
 * Builds a ping request from the session's client, system and payload details and posts it through
 * the checker's API client, returning that call's result; every session-derived value is read
 * null-safely.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope

import dto.ClientInfo
import dto.PingRequest
import dto.SystemInfo
import util.randomId
import tech.solnovia.sdk.CheckSession

/**
 * Posts a ping built from the session; with no session it still sends, using generated ids, no
 * user, type or jurisdiction, and fallbackId.
 */
internal class CheckRequestLambda(
    private val checker: ConnectionChecker,
    private val session: CheckSession?,
    private val fallbackId: String,
    private val endpoint: String,
    private val env: EnvironmentType,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val apiClient = checker.xpointApi
        val requestId = session?.requestId() ?: randomId()
        // A new id is generated for requestId on every call, while sessionId reuses the session's
        // request id when one exists.
        val eventId = randomId()
        val environment = checker.environment
        // With no session, userId becomes an empty string and clientBrand, customData, requestType
        // and jurisdictionArea become null.
        val basicInfo = ClientInfo(
            sessionId = requestId,
            requestId = eventId,
            userId = session?.config?.userId.orEmpty(),
            deviceId = environment.clock(),
            systemInfo = SystemInfo(environment.platform, session?.systemDetails?.reference?.get()),
            deviceInfo = CheckConfig.deviceInfo(),
            clientBrand = session?.config?.clientBrand,
            customData = session?.requestId?.ref?.get(),
            requestType = session?.checkType(),
            jurisdictionArea = session?.jurisdictionArea(),
        )
        val pingRequest = PingRequest(basicInfo, session?.pingPayload?.reference?.get())
        val checkRequestId = session?.checkData?.checkRequestId ?: fallbackId
        // statusId stays null when there is no session or no GPS status.
        val statusId = session?.gpsStatus()?.id
        return apiClient.postPing(pingRequest, checkRequestId, endpoint, statusId, env)
    }
}
