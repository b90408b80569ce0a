package app.logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import app.sync.LogFileManager
import okio.FileSystem
import okio.buffer

class SinkLogger private constructor(
    private val mode: Int,
    private val target: Any,
) : LogWriter() {

    constructor() : this(
        mode = 0,
        target = TimeZone.currentSystemDefault(),
    )

    constructor(
        sink: (String) -> Unit,
    ) : this(
        mode = 1,
        target = sink,
    )

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun log(
        severity: Severity,
        message: String,
        tag: String,
        throwable: Throwable?,
    ) {
        // Mode 0 appends timestamped lines to a daily file; any other mode hands the message, plus
        // any stack trace, to the supplied function.
        when (mode) {
            0 -> {
                val line = "${Clock.System.now().toLocalDateTime(target as TimeZone)} [$tag] $message"
                // One thread at a time decides on and opens the day's file, so no channel is
                // replaced without being closed.
                synchronized(LogFileManager) {
                    val noChannel = LogFileManager.channel == null
                    val zone = LogFileManager.clock.zone
                    val today = Clock.System.now().toLocalDateTime(zone).date
                    // Files are named after the local date in the manager's zone, so the first line
                    // after midnight opens a new file.
                    val dateChanged = "${today}.log" != LogFileManager.currentFileName
                    val channel = LogFileManager.channel
                    // Opens the current day's log file when none is open, the date changed or the channel was closed
                    if (noChannel || dateChanged || (channel != null && channel.isClosedForSend)) {
                        val fileName = "${Clock.System.now().toLocalDateTime(zone).date}.log"
                        LogFileManager.currentFileName = fileName
                        val storage = LogFileManager.storage
                        val scope = LogFileManager.scope
                        val fileSystem = FileSystem.SYSTEM
                        fileSystem.createDirectories(storage.directory)
                        val sink = fileSystem.appendingSink(storage.directory / fileName).buffer()
                        // With unlimited capacity, trySend fails only once the channel is closed,
                        // never for lack of room.
                        val lines = Channel<String>(Channel.UNLIMITED)
                        val flushInterval = LogFileManager.flushInterval
                        val job = scope.launch {
                            // lastFlush starts at zero, so the first entry is flushed at once; later
                            // entries flush after flushInterval milliseconds or when none is queued.
                            var lastFlush = 0L
                            for (entry in lines) {
                                sink.writeUtf8(entry)
                                val now = System.currentTimeMillis()
                                // An emptied queue flushes too, so the last lines before a pause
                                // reach the file.
                                if (now - lastFlush >= flushInterval || lines.isEmpty) {
                                    sink.flush()
                                    lastFlush = now
                                }
                            }
                        }
                        // Closing the channel cancels its writer coroutine and closes the file sink.
                        lines.invokeOnClose {
                            job.cancel()
                            sink.close()
                        }
                        // The previous day's channel is closed, ending its writer and file.
                        LogFileManager.channel?.close()
                        LogFileManager.channel = lines
                    }
                }
                // Trailing line breaks are stripped and exactly one is added, so every entry ends
                // with a single newline.
                LogFileManager.channel?.trySend(line.trimEnd('\n', '\r') + "\n")
            }
            else -> {
                val sink = target as (String) -> Unit
                val errorText = throwable?.stackTraceToString()
                // With a throwable, its stack trace follows the message on a new line; otherwise
                // the message passes through unchanged.
                val logMessage = if (errorText != null) "$message\n$errorText" else message
                sink(logMessage)
            }
        }
    }
}
