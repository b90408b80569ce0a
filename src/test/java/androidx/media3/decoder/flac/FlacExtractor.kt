/*
 * Stands in for the FLAC extractor in tests: it takes any flags, does nothing on init, seek or
 * release, rejects all input in sniff and reports end of input on every read.
 */
package androidx.media3.decoder.flac

import extractor.Extractor
import extractor.ExtractorInput
import extractor.ExtractorOutput
import player.PositionHolder

// Test fake of the optional FLAC extractor.
class FlacExtractor(val flags: Int) : Extractor {
    override fun init(output: ExtractorOutput) {}

    override fun read(input: ExtractorInput, position: PositionHolder) = Extractor.RESULT_END_OF_INPUT

    override fun sniff(input: ExtractorInput) = false

    override fun seek(position: Long, timeUs: Long) {}

    override fun release() {}
}
