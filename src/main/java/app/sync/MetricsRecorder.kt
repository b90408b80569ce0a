/*
 * Records metrics by appending MetricItems, each stamped with the injected clock's time, to the
 * list held in metrics. measure records elapsed time only when its block returns normally.
 * measureCatching records it whether the block returns or throws.
 */
package app.sync

import dto.MetricItem
import dto.MetricType
import app.storage.ScanCache

class MetricsRecorder(private val currentTimeMillis: CurrentTimeMillisFunction) {
    val metrics = ScanCache<List<MetricItem>>(emptyList<MetricItem>())

    suspend fun <T> measure(metricType: MetricType, block: suspend () -> T): T {
        val start = currentTimeMillis()
        return block().also {
            recordElapsedSince(metricType, start)
        }
    }

    fun record(metricType: MetricType, value: Long) {
        val now = currentTimeMillis()
        metrics.state.set(metrics.state.get() + MetricItem(metricType, value, now))
    }

    suspend fun <T> measureCatching(metricType: MetricType, block: suspend () -> T): T {
        val start = currentTimeMillis()
        // runCatching holds any failure, cancellation included, so the elapsed time is recorded
        // before getOrThrow rethrows it.
        return runCatching { block() }.also {
            recordElapsedSince(metricType, start)
        }.getOrThrow()
    }

    fun recordElapsedSince(metricType: MetricType, start: Long) {
        // For example, start 1000 and clock 1250 give value 250, stamped 1250.
        return currentTimeMillis().let { now ->
            metrics.state.set(metrics.state.get() + MetricItem(metricType, now - start, now))
        }
    }
}
