package datasource

import android.net.Uri
import java.io.InputStream

/**
 * Opens the data at a URI.
 */
interface DataReader {
    fun open(uri: Uri): InputStream
}
