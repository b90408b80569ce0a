package app.sync

import android.content.Context
import devicedata.LogHolder
import kotlinx.coroutines.delay
import location.LocationHelper
import location.LocationSource
import java.util.concurrent.atomic.AtomicReference

class ConfigLoader(
    private val appContext: Context,
    private val configSource: LocationSource
) {
    internal val configValue = AtomicReference<String?>(null)
    private val configReady = AtomicReference(true)

    suspend fun awaitConfig(): Boolean {
        loadConfigWithRetry()
        return configReady.get()
    }

    private suspend fun loadConfigWithRetry() {
        // There is no attempt limit: this suspends until a fetch returns a value. A fetch that
        // returns null or throws is retried after a 500 ms pause.
        while (configValue.get() == null) {
            try {
                LocationHelper.fetchAdvertisingId(appContext, loggerHolder.logger) { }
                    ?.let { (value, ready) ->
                        configValue.set(value)
                        configReady.set(ready)
                    } ?: delay(500L)
            } catch (e: Throwable) {
                // A failed fetch is tried again after the pause; a cancelled wait ends the loop.
                delay(500L)
            }
        }
    }
    companion object {
        private val loggerHolder = LogHolder()
    }
}
