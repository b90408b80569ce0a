package ts

import extract.OutputSink
import util.ByteCursor
import util.ClockAdjuster

/**
 * Reads the payload of one table section, CRC excluded.
 */
interface SectionConsumer {
    fun init(adjuster: ClockAdjuster, output: OutputSink, idSource: TrackIdSource)

    fun consume(data: ByteCursor)
}
