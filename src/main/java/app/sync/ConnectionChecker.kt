/*
 * Asks the server whether a session must run a forced check, either by a ping built through
 * CheckRequestLambda or by a connection-check request. A response without a code counts as no
 * forced check.
 */
package app.sync

import dto.CheckConnectionRequest
import dto.PingResponse
import kotlinx.coroutines.coroutineScope
import util.randomId
import tech.solnovia.sdk.CheckSession

/**
 * Asks the server whether a session's connection needs a forced check.
 */
class ConnectionChecker(val xpointApi: ApiClient, val environment: CheckConfig) {

    /** True when the server demands a forced check. */
    suspend fun doPing(session: CheckSession): Boolean = coroutineScope {
        // Each ping is tagged with a fresh random id and goes to the session's service in its
        // key's environment.
        val ping = CheckRequestLambda(this@ConnectionChecker, session, randomId(), session.serviceId, session.sessionKey.environmentType)
        (ping(this) as PingResponse).code?.isForceCheck ?: false
    }

    suspend fun checkConnection(session: CheckSession): Boolean {
        val checkRequestId = session.checkRequestId()
        // The check request id goes into the request twice: once inside the built context and once
        // as its own field.
        val request = CheckConnectionRequest(session.buildRequest(checkRequestId, session.connectionCheckType.ref.get()), checkRequestId)
        return xpointApi.checkConnection(request, session).code?.isForceCheck ?: false
    }

    suspend fun check(session: CheckSession) {
        // Only the ping is sent here. Its answer is not passed back to the caller.
        doPing(session)
    }
}
