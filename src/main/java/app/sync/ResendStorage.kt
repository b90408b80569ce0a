/*
 * Keeps each pending result as a named file in one directory. SdkComponents writes a `<uuid>.mr`
 * file here whenever a send fails.
 */
package app.sync

import java.io.File

/** The files of results waiting to be resent. */
class ResendStorage(private val directory: File) {
    /**
     * A missing or unreadable directory gives an empty list, not null.
     */
    fun listFiles(): List<String> = directory.list()?.toList().orEmpty()
    fun readBytes(name: String): ByteArray = File(directory, name).readBytes()
    fun writeBytes(name: String, bytes: ByteArray) {
        directory.mkdirs()
        File(directory, name).writeBytes(bytes)
    }
    fun deleteFile(name: String) {
        File(directory, name).delete()
    }
}
