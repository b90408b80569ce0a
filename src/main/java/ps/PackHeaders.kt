/*
 * Reads a four-byte big-endian integer from a byte array.
 */
package ps

object PackHeaders {
    /** The big-endian int at position. */
    fun peekInt(position: Int, data: ByteArray): Int {
        // Masking each byte with 0xFF stops sign extension, so bytes 00 00 01 02 give 258;
        // position through position + 3 must lie inside the array.
        return (data[position].toInt() and 0xFF shl 24) or (data[position + 1].toInt() and 0xFF shl 16) or
            (data[position + 2].toInt() and 0xFF shl 8) or (data[position + 3].toInt() and 0xFF)
    }
}
