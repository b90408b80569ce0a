/*
 * Hands location broadcasts to the shared environment client when one is cached. With a client
 * present, the intent is processed, any pending action runs, and the stored-intent slot is
 * cleared. Without a client, the intent is stored in that slot instead. Each outcome is logged
 * through one shared holder, and an exception during processing is logged as an error rather than
 * rethrown.
 */
package tech.solnovia.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.strings.StringDecoder
import devicedata.LogHolder
import co.touchlab.kermit.Severity
import app.strings.StringTable
import app.sync.CheckEnvironment

class LocationReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val checkEnvironment = CheckEnvironment.cachedClient.get()
        if (checkEnvironment != null) {
            try {
                val androidEnvironment = checkEnvironment.androidEnvironment
                androidEnvironment.handleLocationIntent(intent)
                androidEnvironment.pendingAction.value.get()?.invoke()
                // Drops any intent left by an earlier broadcast that found no client, since this
                // one was handled directly.
                CheckEnvironment.cachedSession.set(null)
                val logger = loggerHolder.logger
                // The level is checked first, so the message is only decoded when Info logging is
                // enabled.
                if (logger.config.minSeverity <= Severity.Info) {
                    logger.processLog(Severity.Info, logger.tag, StringDecoder.decode(-5161673451132L, StringTable.data), null)
                }
            } catch (e: Exception) {
                loggerHolder.logger.error(StringDecoder.decode(-5281932535420L, StringTable.data), e)
            }
        } else {
            // No client available yet: keep the intent until one picks it up
            CheckEnvironment.cachedSession.set(intent)
            val logger = loggerHolder.logger
            if (logger.config.minSeverity <= Severity.Info) {
                logger.processLog(Severity.Info, logger.tag, StringDecoder.decode(-5385011750524L, StringTable.data), null)
            }
        }
    }

    companion object {
        init {
            // Decoded value is not used
            StringDecoder.decode(-5496680900220L, StringTable.data)
        }

        @JvmField
        val loggerHolder = LogHolder()
    }
}
