package util

import android.os.Bundle
import app.sync.CollectorOptions
import app.sync.FeatureConfig
import sdk.GraphRequest
import sdk.HttpMethod
import tech.solnovia.sdk.CheckSession

/**
 * Collection options from a client's features, and whether a session runs the synchronous check
 * (no session sets it, so it stays false).
 */
object SdkHelpers {
    fun collectorOptions(config: FeatureConfig?): CollectorOptions = CollectorOptions(
        synchronousGpsEnabled = config?.getBoolean("sync-gps-collection") ?: false,
        useLegacyCollector = false,
        dataMaxAge = null,
        useAttest = false,
        useAttestTimeout = null,
    )

    fun usesSyncCheck(session: CheckSession): Boolean = false

    // Stands in for the host SDK's view-tree upload request builder: builds, but does not send, it.
    @JvmStatic
    fun newIndexingRequest(tree: String, accessToken: Any?, appId: String?): GraphRequest? {
        val parameters = Bundle()
        parameters.putString("tree", tree)
        return GraphRequest(accessToken, "$appId/app_indexing", parameters, HttpMethod.POST, null)
    }
}
