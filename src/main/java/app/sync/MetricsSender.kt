/*
 * Forwards queued metric batches to two API endpoints. sendMetrics drains the channel while it
 * reports items. Each batch first sends its check-level metrics as a separate MetricRequest, then
 * sends every metric, check-level ones included, as parallel lists of names, values and
 * timestamps.
 */
package app.sync

import app.logging.TaggedLogger
import dto.AuxMetricsRequest
import dto.MetricRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import tech.solnovia.sdk.CheckSession

internal class MetricsSender(
    private val api: ApiClient,
    private val scope: CoroutineScope,
    private val channel: Channel<MetricRequest>,
) : TaggedLogger() {

    suspend fun sendMetrics(session: CheckSession) {
        while (channel.isEmpty.not()) {
            val metrics = channel.receive()
            sendMetricsBatch(metrics, session)
        }
    }

    suspend fun sendMetricsBatch(metrics: MetricRequest, session: CheckSession) {
        val legacyMetrics = metrics.metrics.filter { it.metric.isCheckLevel }

        if (legacyMetrics.isNotEmpty()) {
            val legacy = MetricRequest(
                checkRequestId = metrics.checkRequestId,
                metrics = legacyMetrics,
                clientInfo = metrics.clientInfo
            )

            // A failure is only logged, so the aux send below still runs.
            runCatching { api.postSdkMetrics(legacy, session) }
                .onFailure { logger.d("Error sending legacy metrics", it) }
        }

        // An empty batch sends nothing to either endpoint.
        if (metrics.metrics.isEmpty()) return

        // Index i of each list describes the same metric.
        val beta = AuxMetricsRequest(
            types = metrics.metrics.map { it.metric.name },
            values = metrics.metrics.map { it.value.toString() },
            timestamps = metrics.metrics.map { it.timestamp },
            clientInfo = metrics.clientInfo
        )

        runCatching { api.postMetrics(session, beta) }
            .onFailure { logger.d("Error sending aux metrics", it) }
    }
}
