package devicedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.strings.StringDecoder
import co.touchlab.kermit.Severity
import app.strings.StringTable
import app.sync.SignalCollector
import tech.solnovia.sdk.XpointSdk

class CollectTriggerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored, so only this one action starts a
        // collection.
        if (intent.action != StringDecoder.decode(-6411508934268L, StringTable.values)) return

        val logger = logHolder.logger
        // Checking the severity first skips decoding and building the message when debug logging
        // is off.
        if (logger.config.minSeverity <= Severity.Debug) {
            logger.log(Severity.Debug, logger.tag, StringDecoder.decode(-6540357953148L, StringTable.values), null)
        }

        // The flag is false when the extra is absent.
        val sessionModified = intent.getBooleanExtra(StringDecoder.decode(-6707861677692L, StringTable.values), false)
        val extraLogger = logHolder.logger
        if (extraLogger.config.minSeverity <= Severity.Debug) {
            extraLogger.log(Severity.Debug, extraLogger.tag, StringDecoder.decode(-6772286187132L, StringTable.values) + sessionModified, null)
        }

        // With no SDK instance yet, the broadcast is dropped and nothing is collected.
        val sdkImpl = XpointSdk.instanceUnsafe ?: return
        try {
            val deviceDataCollector = sdkImpl.services.deviceDataCollector
            val (items, note) = deviceDataCollector.dataSource.read()
            SignalCollector.updateData(
                deviceDataCollector.signals,
                null,
                items,
                null,
                null,
                null,
                if (note != null) listOf(note) else null,
                125,
            )

            // The pending callback runs only after the signals are updated; any failure in this
            // block is logged, not rethrown.
            val callback = deviceDataCollector.callbacks.pendingCallback.get()
            callback?.invoke()
        } catch (e: Exception) {
            logHolder.logger.error(StringDecoder.decode(-7171718145660L, StringTable.values), e)
        }
    }

    companion object {
        val logHolder = LogHolder()
    }
}
