package subtitle

import util.Sink

/**
 * Parses a whole subtitle file into timed cue batches.
 */
interface CueParser {
    fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, output: Sink)

    fun getCueReplacementBehavior(): Int
}
