package source

import extractor.ExtractorOutput

/**
 * Queue of one track's samples.
 */
open class SampleBuffer : ExtractorOutput {
    val samples = ArrayDeque<ByteArray>()

    override fun format(mimeType: String) {}
    override fun sample(data: ByteArray) { samples.add(data) }
    override fun endTracks() {}
}
