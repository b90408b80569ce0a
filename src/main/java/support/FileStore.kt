package support

import java.io.File

// Writes named text files into one directory.
object FileStore {
    @Volatile
    var directory: File = File(System.getProperty("java.io.tmpdir"), "reports")

    fun write(fileName: String, text: String) {
        directory.mkdirs()
        File(directory, fileName).writeText(text)
    }
}
