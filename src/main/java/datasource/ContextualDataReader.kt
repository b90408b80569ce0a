package datasource

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Opens file, asset and content URIs through the context and any other URI through network.
 */
class ContextualDataReader(val context: Context, val network: DataReader) : DataReader {
    override fun open(uri: Uri): InputStream {
        val path = uri.path ?: ""
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE ->
                if (path.startsWith("/android_asset/")) context.assets.open(path.substring(15)) else FileInputStream(path)
            "asset" -> context.assets.open(path.removePrefix("/"))
            ContentResolver.SCHEME_CONTENT -> context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
            else -> network.open(uri)
        }
    }
}
