package extractor

import java.io.IOException
import player.PositionHolder

// Reads one media container from an input into an output.
interface Extractor {
    fun init(output: ExtractorOutput)

    @Throws(IOException::class)
    fun read(input: ExtractorInput, position: PositionHolder): Int

    // True when the input starts like this extractor's format.
    fun sniff(input: ExtractorInput): Boolean

    fun seek(position: Long, timeUs: Long)

    fun release()

    companion object {
        const val RESULT_END_OF_INPUT = -1
    }
}
