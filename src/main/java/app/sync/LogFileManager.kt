package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import core.FileLoader
import okio.FileSystem

/**
 * State of the daily log file that SinkLogger writes: the open day's channel and name, and where
 * and how the files are written. The SDK initializer sets the directory and the scope; the log
 * sender uploads from the same directory.
 */
object LogFileManager {
    @Volatile
    var channel: Channel<String>? = null

    @Volatile
    var currentFileName: String? = null

    // Its zone decides the date in the file name.
    var clock = WallClock.instance

    val storage = FileLoader.Storage(FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "logs")

    var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Milliseconds between flushes while lines keep coming.
    var flushInterval: Long = 5_000
}
