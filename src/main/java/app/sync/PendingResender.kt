package app.sync

import devicedata.LogHolder
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode
import kotlin.time.Duration.Companion.hours
import kotlinx.serialization.json.Json

/**
 * Reads stored (pending) sync files from storage and re-sends them to the remote API.
 * Respects per-request expiration and a delay of one hour per previous attempt.
 */
internal class PendingResender(
    private val sdk: SdkComponents,
) {
    val scope get() = sdk.scope

    suspend fun flush() = resend()

    suspend fun resend() {
        // The lock covers the whole batch, and finally releases it even if a storage call throws.
        sdk.state.lock()
        try {
            val pendingFiles = sdk.storage.listFiles()
                .filter { it.endsWith(".mr") }

            if (pendingFiles.isEmpty()) {
                SdkComponents.LOG.logger.d("no results")
                return
            }

            for (fileName in pendingFiles) {
                // False stops the batch. Later files stay stored, untouched, for the next call.
                if (!processFile(fileName)) break
            }
        } finally {
            sdk.state.unlock()
        }
    }

    /** Returns true to continue, false to abort batch. */
    private suspend fun processFile(fileName: String): Boolean {
        val raw = sdk.storage.readBytes(fileName).decodeToString()
        val request = try {
            Json.decodeFromString(MissingRequestWithMetadataSerializer, raw)
        } catch (e: Exception) {
            SdkComponents.LOG.logger.e("Removing $fileName - unable to parse")
            // Deleting unparseable files keeps them from being read again on every call.
            sdk.storage.deleteFile(fileName)
            return true
        }

        // Age counts from clientTimestamp, so retries never extend a request's lifetime.
        if (System.currentTimeMillis() - request.request.clientTimestamp > SdkComponents.DURATION) {
            SdkComponents.LOG.logger.d("Removing expired ${LogHolder.tagOf(request)}")
            sdk.storage.deleteFile(fileName)
            return true
        }

        val millisSinceLast = System.currentTimeMillis() - request.attemptTime
        // Attempt n waits n hours after attemptTime. Attempt 2 needs 7,200,000 ms, and attempt 0
        // sends at once.
        val requiredDelay = request.attempt.hours.inWholeMilliseconds

        if (millisSinceLast < requiredDelay) {
            SdkComponents.LOG.logger.d("No delay passed for ${LogHolder.tagOf(request)} - skipping")
            return true
        }

        val response = try {
            sdk.resolver.resolve(request.cacheKey, request.metadata.id, request.metadata)
        } catch (e: Exception) {
            SdkComponents.LOG.logger.d("Routing request error - breaking")
            // The file keeps its old attempt count.
            return false
        }

        // Counted once per call, however many hosts are tried.
        val attempts = request.attempt + 1
        for (host in response.hosts()) {
            try {
                sdk.api.getMissingRequests(
                    request.cacheKey,
                    request.request,
                    "https://$host.service.example",
                    request.metadata
                )
                SdkComponents.LOG.logger.d("Success sending stored ${LogHolder.tagOf(request)}")
                sdk.storage.deleteFile(fileName)
                return true
            } catch (e: Exception) {
                val status = (e as? ResponseException)?.response?.status
                // A 409 deletes the file whatever the attempt count.
                if (status == HttpStatusCode.Conflict) {
                    SdkComponents.LOG.logger.d("Removing ${LogHolder.tagOf(request)} - conflict")
                    sdk.storage.deleteFile(fileName)
                    return true
                }
                if (!sdk.connected.value) {
                    SdkComponents.LOG.logger.d("Connection lost - breaking")
                    // The file is left unchanged, so this attempt is not counted.
                    return false
                }
                // Every host is tried before the attempt counts as failed
                continue
            }
        }

        if (attempts > 4 && response.hosts().isNotEmpty()) {
            SdkComponents.LOG.logger.d("Removing ${LogHolder.tagOf(request)} - no more attempts")
            sdk.storage.deleteFile(fileName)
            return true
        }
        // Reached when every host failed with attempts left, or when no hosts were returned.
        val updated = request.copy(attemptTime = System.currentTimeMillis(), attempt = attempts)
        SdkComponents.LOG.logger.d("Saving ${LogHolder.tagOf(request)} to try later")
        sdk.storage.writeBytes(
            fileName,
            Json.encodeToString(MissingRequestWithMetadataSerializer, updated).encodeToByteArray()
        )
        return true
    }
}
