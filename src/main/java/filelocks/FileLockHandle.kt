package filelocks

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * An exclusive lock on "<path>.lck", held until its channel is closed.
 */
class FileLockHandle(path: String) {
    private val lockFile = File("$path.lck")
    var channel: FileChannel? = null

    fun lock() {
        lockFile.parentFile?.mkdirs()
        val opened = FileOutputStream(lockFile).channel
        channel = opened
        opened.lock()
    }
}
