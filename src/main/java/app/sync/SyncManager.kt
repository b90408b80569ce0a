package app.sync

import dto.SystemInfo
import tech.solnovia.sdk.CheckSession

/**
 * Uploads the collected device data of a session. The per-type uploads belong to the device data
 * area; until they join, there is nothing collected to send.
 */
class SyncManager(val deviceInfo: SystemInfo) {
    suspend fun runSyncs(session: CheckSession, traceRoute: Boolean) {
    }

    suspend fun sync(session: CheckSession, force: Boolean) {
    }
}
