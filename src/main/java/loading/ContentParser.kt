/*
 * Parses content at a URI from a stream, and may throw IOException.
 */
package loading

import android.net.Uri
import datasource.ReaderInputStream
import java.io.IOException

interface ContentParser {
    @Throws(IOException::class)
    fun parse(uri: Uri, stream: ReaderInputStream): Any
}
