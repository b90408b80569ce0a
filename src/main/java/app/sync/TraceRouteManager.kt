/*
 * Keeps at most one trace-route coroutine per session key, and starting a trace for a key cancels
 * its previous job. Each job fetches the session's route request, runs the traces and drops empty
 * results. It then sends the rest to the API and checks the reply for errors.
 */
package app.sync

import devicedata.LogHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.SessionKey
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs one trace-route job per session.
 */
class TraceRouteManager(private val environment: CheckConfig, private val xpointApi: ApiClient) {
    internal val jobs = ConcurrentHashMap<SessionKey, Job>()
    /**
     * All trace jobs share this one dedicated thread.
     */
    private val traceScope = CoroutineScope(newSingleThreadContext("tech.solnovia.sdk.trace-route"))

    /**
     * Registers this manager as the collector's trace-route sender when it is constructed.
     */
    init {
        environment.deviceDataCollector.traceRouteSender = this
    }

    fun startTrace(session: CheckSession) {
        // cancel existing job
        jobs[session.config]?.cancel()

        // The new job replaces the cancelled one under the same key.
        jobs[session.config] = traceScope.launch {
            // A null or empty route request ends the job without sending anything.
            val routeRequest = session.fetchRouteRequest() ?: return@launch
            if (routeRequest.traceRouteInfo.isEmpty()) return@launch

            logHolder.logger.i("routeRequest: $routeRequest")

            val tracesWithoutEmpty = TraceRouteClient.fetchRoutes(
                request = routeRequest
            ).filter { it.isNotEmpty() }

            logHolder.logger.i("tracesWithoutEmpty: $tracesWithoutEmpty")

            // checkError receives the API reply, so a failed send surfaces inside this job.
            HttpBuilder.checkError(xpointApi.sendTraceRouteResponse(TraceRouteResponse(
                checkRequestId = session.checkRequestId(),
                traces = tracesWithoutEmpty
            )))
        }
    }

    /** Traces once the monitor has its first result, whose targets the trace needs. */
    suspend fun attach(session: CheckSession, monitor: SessionCheckLoop) = TracerAttacher(monitor, this, session)()

    companion object {
        private val logHolder = LogHolder()
    }
}
