package app.sync

import java.util.ArrayList

import dto.ClientInfo
import dto.MetricItem
import dto.MetricRequest
import dto.MetricType

internal class CheckMetrics {
    val startTime: Long? = System.currentTimeMillis()
    var firstCheckTime: Long? = null
    var resultTime: Long? = null
    val attemptTimes = ArrayList<Long>()
    val metricItems = ArrayList<MetricItem>()

    fun recordCompletion(firstCheck: Long?) {
        // Both are measured from construction: built at 1000 ms, first check at 3000 ms and
        // completed at 4500 ms give a FULL_TIME of 3500 and a TIME_TO_FIRST_CHECK of 2000.
        metricItems.add(MetricItem(MetricType.FULL_TIME, System.currentTimeMillis() - requireNotNull(startTime)))
        firstCheck?.let { firstCheckTime ->
            metricItems.add(MetricItem(MetricType.TIME_TO_FIRST_CHECK, firstCheckTime - startTime))
        }
    }

    fun buildReport(checkRequestId: String, clientInfo: ClientInfo, metrics: List<MetricItem>): MetricRequest {
        // The guard keeps average() off an empty list, which yields NaN.
        if (attemptTimes.size > 0) {
            metricItems.add(MetricItem(MetricType.NUM_OF_ATTEMPTS, attemptTimes.size.toLong()))
            metricItems.add(MetricItem(MetricType.AVERAGE_FORCE_RESULT_TIME, attemptTimes.average().toLong()))
        }
        metricItems.addAll(metrics)
        return MetricRequest(
            checkRequestId,
            clientInfo,
            metricItems,
        )
    }
}
