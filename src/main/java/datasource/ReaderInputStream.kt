package datasource

import android.net.Uri
import java.io.InputStream

/**
 * Reads the data at uri through reader, opened on first read.
 */
class ReaderInputStream(private val reader: DataReader, private val uri: Uri) : InputStream() {
    private val input by lazy { reader.open(uri) }

    override fun read(): Int = input.read()

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = input.read(buffer, offset, length)

    override fun close() = input.close()
}
