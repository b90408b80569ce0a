package app.sync

import app.logging.TaggedLogger
import dto.AppItem
import dto.CellItem
import dto.DeviceItem
import dto.GpsItem
import dto.PcAppItem
import dto.SyncRequest
import dto.SyncResult
import dto.SystemInfo
import dto.Timestamped
import dto.UserKey
import dto.WiFiItem
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.KSerializer
import tech.solnovia.sdk.CheckSession

/**
 * Uploads the collected device data of a session: one [DataSyncTask] per data type, each sending
 * its store's rows and errors at most once per polling interval.
 */
class SyncManager(val deviceInfo: SystemInfo, private val apiClient: ApiClient, private val environment: CheckConfig) : DataTypeSyncer {

    val tasks: Map<DataCollectionErrorType, DataSyncTask<Timestamped>> = DataCollectionErrorType.entries.associateWith { type ->
        DataSyncTask(this, type, environment.signalCollector.store(type), extras(type), Upload(apiClient, type)::send, actualizer(type))
    }

    suspend fun runSyncs(session: CheckSession, traceRoute: Boolean) = sync(session, false)

    suspend fun sync(session: CheckSession, force: Boolean) = open(session, userKey(session))

    fun userKey(session: CheckSession) =
        UserKey(session.deviceId, session.sessionKey.userId, session.sessionKey.clientBrand, session.jurisdictionArea())

    /** Runs every type's upload; one type's failure is logged and leaves the others to run. */
    override suspend fun open(session: CheckSession, request: UserKey) {
        tasks.forEach { (type, task) ->
            try {
                syncCoroutine(task, session, request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.logger.w(e) { "Upload of $type failed" }
            }
        }
    }

    // The fixes added with additionalGps go with the GPS upload too; they stay for the next check.
    private fun extras(type: DataCollectionErrorType): (CheckSession) -> Set<Timestamped> =
        if (type == DataCollectionErrorType.GPS) { session -> session.pendingAdditionalGps.ref.get() } else { _ -> emptySet() }

    // Wi-Fi rows may be made before the advertising id is loaded
    private fun actualizer(type: DataCollectionErrorType): (Timestamped) -> Timestamped = when (type) {
        DataCollectionErrorType.WIFI, DataCollectionErrorType.SYNCHRONOUS_WIFI -> { row -> (row as WiFiItem).withAdId(environment.adId()) }
        else -> { row -> row }
    }

    private class Upload(private val apiClient: ApiClient, private val type: DataCollectionErrorType) {
        @Suppress("UNCHECKED_CAST")
        private val rows = when (type) {
            DataCollectionErrorType.GPS, DataCollectionErrorType.SYNCHRONOUS_GPS -> GpsItem.serializer()
            DataCollectionErrorType.WIFI, DataCollectionErrorType.SYNCHRONOUS_WIFI -> WiFiItem.serializer()
            DataCollectionErrorType.CELL -> CellItem.serializer()
            DataCollectionErrorType.APPLICATION -> AppItem.serializer()
            DataCollectionErrorType.PC_APPLICATION -> PcAppItem.serializer()
            DataCollectionErrorType.DEVICEINFO -> DeviceItem.serializer()
        } as KSerializer<Timestamped>

        suspend fun send(request: SyncRequest<Timestamped>): SyncResult = apiClient.syncData(type, request, rows)
    }

    companion object {
        private val log = TaggedLogger()
    }
}
