package pmt

import extractor.ExtractorOutput
import ts.SectionConsumer
import ts.TrackIdSource
import ts.TransportExtractor
import util.ByteCursor
import util.ClockAdjuster

/**
 * Reads the program map at one PID.
 */
class PmtReader(val extractor: TransportExtractor, val pid: Int) : SectionConsumer {
    override fun init(adjuster: ClockAdjuster, output: ExtractorOutput, idSource: TrackIdSource) {
    }

    override fun consume(data: ByteCursor) {
        // table id 2: a program map section
        if (data.readUnsignedByte() == 2) {
            extractor.remainingPmts--
        }
    }
}
