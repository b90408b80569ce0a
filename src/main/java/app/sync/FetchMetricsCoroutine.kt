/*
 * Times the first check, waits for its metric request on a one-slot channel, then sends that
 * request's metrics merged with the tracker's pending ones. The tracker list is cleared before
 * sending so those metrics go out once.
 */
package app.sync

import tech.solnovia.sdk.CheckSession
import dto.MetricRequest
import dto.MetricType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Measures the time to the first check, then sends the received metrics
 * together with the pending first-check metrics.
 */
suspend fun fetchMetricsCoroutine(
    session: CheckSession,
    checker: Checker,
    scope: CoroutineScope
) {
    val firstCheck = Channel<MetricRequest>(1)
    session.metricsTracker.measure(MetricType.TIME_TO_FIRST_CHECK) {
        checker.launchFirstCheck(scope, session, firstCheck)
    }

    // Suspends until launchFirstCheck puts a request into the channel.
    val request = firstCheck.receive()
    val pendingFirstCheckMetrics = session.metricsTracker.metrics.state.get()
    session.metricsTracker.metrics.state.set(emptyList())

    checker.metricSender.sendMetricsBatch(
        MetricRequest(
            checkRequestId = request.checkRequestId,
            clientInfo = request.clientInfo,
            metrics = request.metrics + pendingFirstCheckMetrics
        ),
        session
    )
}
