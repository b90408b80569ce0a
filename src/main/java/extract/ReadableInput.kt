package extract

/**
 * Input whose bytes can be peeked ahead without moving its position.
 */
interface ReadableInput {
    val position: Long
    val length: Long

    fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean
}
