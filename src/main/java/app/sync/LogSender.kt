/*
 * Uploads each finished .log file from the log directory and deletes a file only after its upload
 * succeeds. The file currently being written is skipped. sendPeriodically repeats this without
 * end: it sends first, then waits the interval.
 */
package app.sync

import app.storage.ScanCache
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Uploads the SDK's finished daily log files, then deletes them.
 */
class LogSender(
    private val api: ApiClient,
    val scope: CoroutineScope,
    private val deviceId: () -> String,
) {
    val job = ScanCache<Job?>(null)

    suspend fun sendPeriodically(interval: Duration) {
        while (true) {
            sendFinished()
            delay(interval)
        }
    }

    private suspend fun sendFinished() {
        // Today's file is still being written
        val today = LogFileManager.currentFileName
        // A failed upload keeps the file, so a later pass tries it again. A missing directory
        // yields no files.
        LogFileManager.storage.directory.toFile().listFiles { logFile -> logFile.name.endsWith(".log") && logFile.name != today }.orEmpty().forEach { file ->
            runCatching { api.uploadLogs(deviceId(), Stream(file.readLines())) }.onSuccess { file.delete() }
        }
    }
}
