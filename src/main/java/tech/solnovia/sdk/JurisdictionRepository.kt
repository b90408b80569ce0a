/*
 * Fetches jurisdiction area data for a client key and user id pair, and keeps the results in two
 * caches keyed by that pair. On a cache miss, executeBlocking runs a suspend API call or area
 * loader synchronously on the api context, and any failure becomes an XpointSdkException.
 * fetchJurisdictionAreas also records how long each lookup took in the caller-supplied time map.
 * It then drops cached results that lack a preferable area, so the next call loads them again.
 */
package tech.solnovia.sdk

import app.storage.AtomicMapState
import concurrent.AtomicValue
import app.sync.SdkController
import app.sync.Services
import app.sync.ClientConfigService
import core.getOrSetBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import app.logging.TaggedLogger
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Repository that fetches areas.
 */
internal class JurisdictionRepository(
    internal val services: Services,
    internal val clientConfigService: ClientConfigService,
    internal val eventHandler: SdkController,
    areaRequestTimeStorage: HashMap<Pair<String, String?>, Duration>,
    private val apiInteractionContext: CoroutineContext
) : AreaProvider {

    private val areaRequestTimeStorage = areaRequestTimeStorage

    private val listCache = AtomicMapState<Pair<String, String?>, List<XpointSdkApi.JurisdictionArea>>()

    override val areaCache = AtomicMapState<Pair<String, String?>, XpointSdkApi.JurisdictionAreas?>()

    /**
     * Runs [block] on the api context, rethrowing any failure as [XpointSdkException].
     */
    private fun <T> executeBlocking(block: suspend CoroutineScope.() -> T): T {
        // The block's result and any throwable are kept here, so a failure can be rethrown after
        // runBlocking returns.
        val value = AtomicValue<T?>(null)
        val exception = AtomicValue<Throwable?>(null)
        runBlocking(apiInteractionContext) {
            try {
                value.value = block()
            } catch (e: Throwable) {
                exception.value = e
            }
        }
        val error = exception.value
        if (error != null) {
            logger.e("Exception happened during api call", error)
            // Only the message is carried over; the original throwable is logged just above but is
            // not passed on.
            throw XpointSdkException(error.message)
        }
        // A null result is legitimate (no area found)
        @Suppress("UNCHECKED_CAST")
        return value.value as T
    }

    /**
     * A failed list fetch reaches the caller as XpointSdkException from executeBlocking.
     */
    override fun getCachedAreaList(clientKey: String, userId: String?): List<XpointSdkApi.JurisdictionArea> {
        return listCache.getOrSetBlocking(clientKey to userId) {
            executeBlocking {
                clientConfigService.api.fetchJurisdictionAreaList(
                    clientKey = clientKey,
                    userId = userId
                )
            }
        }
    }

    override fun fetchJurisdictionAreas(
        clientKey: String,
        userId: String?,
        clientBrand: String?
    ): XpointSdkApi.JurisdictionAreas? {
        val key = clientKey to userId
        val t1: Long = services.clock.currentTimeMillis()
        val areas = areaCache.getOrSetBlocking(key) {
            executeBlocking {
                // The brand goes to ClientInfo.clientBrand
                JurisdictionAreaLoader(clientKey, this@JurisdictionRepository, "5.5.0", clientBrand.orEmpty()).run()
            }
        }
        val t2: Long = services.clock.currentTimeMillis()

        // Timing wraps the whole cache lookup, so a cache hit records a near-zero duration and
        // overwrites this key's previous entry.
        areaRequestTimeStorage[key] = (t2 - t1).milliseconds

        // Results without a preferable area are not kept in the cache
        if (areas?.preferableArea == null) {
            areaCache.removeKey(key)
        }
        return areas
    }

    companion object : TaggedLogger() {

        val areaRequestTimeout = 60.seconds
    }
}
