package ts

import util.ByteCursor

object ScrReader {
    private const val TIME_UNSET = -9223372036854775807L

    /**
     * The system clock reference in the 9 bytes at the cursor, which does not move; TIME_UNSET if
     * they are too few or a marker bit is wrong.
     */
    fun readScr(input: ByteCursor): Long {
        if (input.bytesLeft() < 9) {
            return TIME_UNSET
        }
        val b = LongArray(9) { (input.data[input.position + it].toInt() and 0xFF).toLong() }
        if (b[0] and 0xC4 != 0x44L || b[2] and 4 == 0L || b[4] and 4 == 0L || b[5] and 1 == 0L || b[8] and 3 != 3L) {
            return TIME_UNSET
        }
        return (b[0] shr 3 and 7 shl 30) or (b[0] and 3 shl 28) or (b[1] shl 20) or (b[2] shr 3 shl 15) or
            (b[2] and 3 shl 13) or (b[3] shl 5) or (b[4] shr 3)
    }
}
