package ts

import extractor.ExtractorOutput
import util.ByteCursor
import util.ClockAdjuster

/**
 * Reads the payload of one table section, CRC excluded.
 */
interface SectionConsumer {
    fun init(adjuster: ClockAdjuster, output: ExtractorOutput, idSource: TrackIdSource)

    fun consume(data: ByteCursor)
}
