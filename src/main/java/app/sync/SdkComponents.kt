package app.sync

import app.logging.TaggedLogger
import java.util.UUID
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

/**
 * What the resend queue and the failure handler share: results the server did not get are sent,
 * or kept in [storage] as `<uuid>.mr` files for [PendingResender].
 */
internal class SdkComponents(
    val scope: CoroutineScope,
    val state: Mutex,
    val storage: ResendStorage,
    val resolver: ClientConfigService,
    val api: ApiClient,
    val connected: StateFlow<Boolean>,
) {
    suspend fun doSend(item: MissingRequestWithMetadata, host: String) {
        try {
            api.getMissingRequests(item.cacheKey, item.request, host, item.metadata)
        } catch (e: Exception) {
            LOG.logger.d("Storing missing request - ${e.message}")
            storage.writeBytes(
                "${UUID.randomUUID()}.mr",
                Json.encodeToString(MissingRequestWithMetadataSerializer, item).encodeToByteArray()
            )
        }
    }

    suspend fun obtainHostAndSend(item: MissingRequestWithMetadata) {
        val host = runCatching {
            resolver.submit(item.cacheKey, item.metadata.id, item.metadata)
        }.getOrElse { item.metadata.fallbackUrl }
        doSend(item, host)
    }

    companion object : TaggedLogger() {
        val LOG: TaggedLogger get() = this
        // Kept results older than this are dropped
        val DURATION = 7.days.inWholeMilliseconds
    }
}
