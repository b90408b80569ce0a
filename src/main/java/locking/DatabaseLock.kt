package locking

import filelocks.FileLockHandle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * The locks that guard opening one database path: a thread lock shared in this process and,
 * when asked for, a file lock shared with other processes.
 */
class DatabaseLock(path: String, useFileLock: Boolean) {
    val threadLock: ReentrantLock = threadLocks.getOrPut(path) { ReentrantLock() }
    val fileLock: FileLockHandle? = if (useFileLock) FileLockHandle(path) else null

    companion object {
        private val threadLocks = ConcurrentHashMap<String, ReentrantLock>()
    }
}
