package android.support.v4.media.session

import app.sync.CollectorOptions
import app.sync.FeatureConfig
import tech.solnovia.sdk.CheckSession

/**
 * Collection options from a client's features, and a per-session flag (unnamed in the code; no
 * session sets it, so it stays false).
 */
object c_2 {
    fun n(config: FeatureConfig?): CollectorOptions = CollectorOptions(
        synchronousGpsEnabled = config?.getBoolean("sync-gps-collection") ?: false,
        useLegacyCollector = false,
        dataMaxAge = null,
        useAttest = false,
        useAttestTimeout = null,
    )

    fun p(session: CheckSession): Boolean = false
}
