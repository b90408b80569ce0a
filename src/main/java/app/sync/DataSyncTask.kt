/*
 * Sends one data type's items, collected since the session's last send time, to a server call at
 * most once per polling interval. The request combines repo items and durations with
 * session-supplied extras, each passed through the actualizer. The call is timed under a metric
 * picked from the data type, and only an error-free response moves the stored send time forward.
 */
package app.sync

import dto.MetricType
import dto.SyncRequest
import dto.SyncResult
import dto.UserKey
import hashing.HashHelper
import kotlin.reflect.KSuspendFunction1
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.sdk.CheckSession

class DataSyncTask<T>(
    private val syncManager: SyncManager,
    private val type: DataCollectionErrorType,
    private val repo: SyncRepo<T>,
    private val additionalItemsProvider: (CheckSession) -> Set<T>,
    private val apiMethod: KSuspendFunction1<SyncRequest<T>, SyncResult>,
    private val actualizer: (T) -> T
) : DataTypeSyncer {

    override suspend fun open(session: CheckSession, request: UserKey) {
        val lastSent = session.getSourceTime(type)
        val now = System.currentTimeMillis()
        val elapsed = (now - lastSent).milliseconds
        val interval = session.pollingInterval().seconds

        // Example: last send 20 s ago with a 30 s interval returns here; the check is strict, so
        // exactly 30 s goes ahead.
        if (elapsed < interval) return

        // A null from the repo ends the call without sending or updating the send time.
        val items = repo.collectSinceOrNull(lastSent) ?: return
        val durations = repo.collectSince(lastSent)
        val extra = additionalItemsProvider(session)
        val allItems = (items + extra).map(actualizer)

        val requestId = HashHelper.newId()
        val syncRequest = SyncRequest(
            syncManager.deviceInfo,
            session.checkRequestId(),
            request,
            requestId,
            allItems.toSet(),
            durations
        )

        // Synchronous and ordinary variants of GPS and WIFI share one metric.
        val metricType = when (type) {
            DataCollectionErrorType.GPS, DataCollectionErrorType.SYNCHRONOUS_GPS -> MetricType.GPS_SEND_TIME
            DataCollectionErrorType.WIFI, DataCollectionErrorType.SYNCHRONOUS_WIFI -> MetricType.WIFI_SEND_TIME
            DataCollectionErrorType.CELL -> MetricType.CELL_SEND_TIME
            DataCollectionErrorType.APPLICATION -> MetricType.APP_SEND_TIME
            DataCollectionErrorType.PC_APPLICATION -> MetricType.PC_APP_SEND_TIME
            DataCollectionErrorType.DEVICEINFO -> MetricType.DEVICEINFO_SEND_TIME
        }

        val response = session.metricsTracker.measure(metricType) {
            apiMethod(syncRequest)
        }
        // Throwing skips updateSourceTime, so the next open collects again from the same lastSent.
        if (response.status.error != null) {
            throw RuntimeException(response.status.error)
        }
        session.updateSourceTime(type, System.currentTimeMillis())
    }
}
