/*
 * Checks ImageExtractor in two roles: deciding whether an input starts with its image header, and
 * emitting a whole input as one sample. The nested Input serves peeks from the current read offset
 * without moving it, while read moves that offset and signals the end with -1, so sniff and read
 * can work on the same bytes. The two-argument constructor sniffs by a fixed header, and the
 * one-argument form exposes the delegate that does the work.
 */
package media.image

import extractor.ExtractorInput
import extractor.ExtractorOutput
import extractor.SignatureExtractor
import jpeg.JpegExtractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import player.PositionHolder

class ImageExtractorTest {
    /**
     * Peeks never move `at` and resetPeekPosition does nothing, so every peek starts at the
     * current read offset.
     */
    private class Input(val bytes: ByteArray) : ExtractorInput {
        var at = 0
        override val position get() = at.toLong()
        override val length get() = bytes.size.toLong()
        override fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
            // A peek past the end returns false instead of throwing, which is how inputs that are
            // too short fail sniffing.
            if (at + length > bytes.size) return false
            bytes.copyInto(target, offset, at, at + length)
            return true
        }
        override fun resetPeekPosition() {}
        override fun read(target: ByteArray, offset: Int, length: Int): Int {
            if (at == bytes.size) return -1
            // Reads are clamped to the bytes left: for the three-byte sample a large request
            // copies 3, and the next read returns -1.
            val n = minOf(length, bytes.size - at)
            bytes.copyInto(target, offset, at, at + n)
            at += n
            return n
        }
    }

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun picksTheExtractorByType() {
        val bmp = bytes('B'.code, 'M'.code, 1, 2)
        assertTrue(ImageExtractor(1, 0).sniff(Input(bmp)))
        assertFalse(ImageExtractor(1, 0).sniff(Input(bytes(0x89, 0x50, 0x4E, 0x47))))
        assertTrue(ImageExtractor(0, 0).sniff(Input(bytes(0x89, 0x50, 0x4E, 0x47))))
        // The one-argument form picks its delegate from the argument: 1 gives a SignatureExtractor
        // and 0 a JpegExtractor.
        assertTrue(ImageExtractor(1).delegate is SignatureExtractor)
        assertTrue(ImageExtractor(1).sniff(Input(bytes(0xFF, 0xD8, 0xFF))))
        assertTrue(ImageExtractor(0).delegate is JpegExtractor)
        assertFalse(ImageExtractor(0).sniff(Input(bytes(0xFF))))
    }

    @Test
    fun readsTheWholeInputAsOneSample() {
        val events = ArrayList<Any>()
        val extractor = ImageExtractor(1, 0)
        extractor.init(object : ExtractorOutput {
            override fun format(mimeType: String) { events += mimeType }
            override fun sample(data: ByteArray) { events += data }
            override fun endTracks() { events += "end" }
        })
        val bmp = bytes('B'.code, 'M'.code, 7)
        // One read consumes the input and emits the format, the full bytes as a sample and the end
        // of tracks, then returns -1.
        assertEquals(-1, extractor.read(Input(bmp), PositionHolder()))
        assertEquals("image/bmp", events[0])
        assertArrayEquals(bmp, events[1] as ByteArray)
        assertEquals(3, events.size)
        // A second read on fresh input adds nothing until seek resets the extractor; after seek
        // the same three events come again, so 3 + 3 = 6.
        assertEquals(-1, extractor.read(Input(bmp), PositionHolder()))
        assertEquals(3, events.size)
        extractor.seek(0, 0)
        extractor.read(Input(bmp), PositionHolder())
        assertEquals(6, events.size)
    }
}
