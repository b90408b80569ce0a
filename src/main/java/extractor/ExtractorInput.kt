package extractor

// Bytes of the media being extracted.
interface ExtractorInput {
    val position: Long
    val length: Long

    // Copies the next bytes without consuming them; false when fewer remain.
    fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean

    fun resetPeekPosition()

    // Consumes up to length bytes; -1 at the end of the input.
    fun read(target: ByteArray, offset: Int, length: Int): Int
}
