package ts

import subtitle.ParseOptions
import util.ByteCursor

object ScrReader {
    /**
     * The system clock reference in the 9 bytes at the cursor, which does not move; TIME_UNSET if
     * they are too few or a marker bit is wrong.
     */
    fun readScr(input: ByteCursor): Long {
        if (input.bytesLeft() < 9) {
            return ParseOptions.TIME_UNSET
        }
        val bytes = LongArray(9) { (input.data[input.position + it].toInt() and 0xFF).toLong() }
        if (bytes[0] and 0xC4 != 0x44L || bytes[2] and 4 == 0L || bytes[4] and 4 == 0L || bytes[5] and 1 == 0L || bytes[8] and 3 != 3L) {
            return ParseOptions.TIME_UNSET
        }
        return (bytes[0] shr 3 and 7 shl 30) or (bytes[0] and 3 shl 28) or (bytes[1] shl 20) or (bytes[2] shr 3 shl 15) or
            (bytes[2] and 3 shl 13) or (bytes[3] shl 5) or (bytes[4] shr 3)
    }
}
