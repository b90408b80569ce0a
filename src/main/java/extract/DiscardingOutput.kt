package extract

import extractor.ExtractorOutput

/**
 * A track output that keeps nothing.
 */
class DiscardingOutput : ExtractorOutput {
    override fun format(mimeType: String) {}
    override fun sample(data: ByteArray) {}
    override fun endTracks() {}
}
