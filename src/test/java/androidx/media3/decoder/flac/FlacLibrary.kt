package androidx.media3.decoder.flac

// Test fake of the optional FLAC library.
object FlacLibrary {
    @JvmStatic
    var available = true

    @JvmStatic
    fun isAvailable(): Boolean = available
}
