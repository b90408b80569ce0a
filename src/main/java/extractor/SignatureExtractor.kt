/*
 * Sniffing peeks at the first bytes and then rewinds the peek. Read drains the whole input once,
 * emitting a format, a single sample and the end of tracks. Seek re-arms read so it can run again.
 */
package extractor

import java.io.ByteArrayOutputStream
import player.PositionHolder

/**
 * Recognises a format by its first length bytes (big-endian signature) and outputs the whole
 * input as one sample of mimeType.
 */
class SignatureExtractor(private val signature: Int, private val length: Int, private val mimeType: String) : Extractor {
    private var output: ExtractorOutput? = null
    private var done = false

    override fun init(output: ExtractorOutput) {
        this.output = output
    }

    override fun sniff(input: ExtractorInput): Boolean {
        val bytes = ByteArray(length)
        val complete = input.peekFully(bytes, 0, length, true)
        // This rewinds the peek position so that a later sniff or read sees the same leading bytes
        // again.
        input.resetPeekPosition()
        // The bytes fold big-endian into an Int; for example, bytes 0x12 and 0x34 give (0x12 shl
        // 8) or 0x34, which is 0x1234.
        return complete && bytes.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) } == signature
    }

    override fun read(input: ExtractorInput, position: PositionHolder): Int {
        // Once a full read has finished, every later call returns at once until seek clears done.
        if (done) return Extractor.RESULT_END_OF_INPUT
        val data = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val n = input.read(buffer, 0, buffer.size)
            // A negative count marks the end of input, so the loop keeps appending chunks of up to
            // 4096 bytes until then.
            if (n < 0) break
            data.write(buffer, 0, n)
        }
        output?.run {
            format(mimeType)
            sample(data.toByteArray())
            endTracks()
        }
        done = true
        return Extractor.RESULT_END_OF_INPUT
    }

    // Reading starts over from the beginning.
    override fun seek(position: Long, timeUs: Long) {
        done = false
    }

    override fun release() {}
}
