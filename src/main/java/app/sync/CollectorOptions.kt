/*
 * Holds the collector settings; the constructor properties supply data class equality and copy.
 */
package app.sync

import kotlin.time.Duration

data class CollectorOptions(
        val synchronousGpsEnabled: Boolean,
        val useLegacyCollector: Boolean,
        val dataMaxAge: Duration?,
        val useAttest: Boolean,
        val useAttestTimeout: Duration?
) {
    /**
     * Overrides the generated text and adds synchronousWifiEnabled=false, a fixed value with no
     * matching property.
     */
    override fun toString() = "CollectorOptions(" +
            "synchronousGpsEnabled=$synchronousGpsEnabled, " +
            "synchronousWifiEnabled=false, " +
            "useLegacyCollector=$useLegacyCollector, " +
            "dataMaxAge=$dataMaxAge, " +
            "useAttest=$useAttest, " +
            "useAttestTimeout=$useAttestTimeout)"
}
