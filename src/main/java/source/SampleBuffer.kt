package source

import extractor.ExtractorOutput

/**
 * Queue of one track's samples.
 */
open class SampleBuffer : ExtractorOutput {
    override fun format(mimeType: String) {}
    override fun sample(data: ByteArray) {}
    override fun endTracks() {}
}
