package storage

import java.io.File
import kotlin.coroutines.CoroutineContext

// A connection to one file, working in the given context.
class FileConnection(val context: CoroutineContext, val file: File) : Connection {
    override fun close() {}
}
