/*
 * Exercises TaggedAdapter in several roles, each picked by its constructor arguments: WebVTT
 * parser, program-stream timestamp search, transport table consumer, event message encoder,
 * extractor factory, cached map view and track router. The WebVTT tests share parseVtt, which
 * feeds one whole string to a new adapter and collects each emitted batch. The other tests build
 * their inputs inline, as fake ExtractorInputs, ByteCursors or sample buffers, and check either
 * the returned value or the state left in the objects they passed in.
 */
package app.core.bridge

import analytics.TaskDispatcher
import androidx.media3.decoder.flac.FlacExtractor
import androidx.media3.decoder.flac.FlacLibrary
import extract.DiscardingOutput
import extract.SearchResult
import extractor.ExtractorInput
import java.io.IOException
import media.image.ImageExtractor
import metadata.EmsgEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import source.SampleBuffer
import subtitle.ParseOptions
import ts.TransportExtractor
import util.ByteCursor
import util.ClockAdjuster
import webvtt.CueInfo

class TaggedAdapterParsingTest {
    /**
     * Runs a new TaggedAdapter(19) over the UTF-8 bytes of text and returns each callback as a
     * (cues, start, duration) triple, in the order emitted; a parse error propagates, which the
     * refusal test relies on.
     */
    private fun parseVtt(text: String): List<Triple<List<CueInfo>, Long, Long>> {
        val batches = ArrayList<Triple<List<CueInfo>, Long, Long>>()
        val bytes = text.toByteArray()
        TaggedAdapter(19).parse(bytes, 0, bytes.size, ParseOptions(ParseOptions.TIME_UNSET, false)) { cues, start, duration ->
            batches.add(Triple(cues, start, duration))
        }
        return batches
    }

    @Test
    fun webVttGivesCueAndStyle() {
        val batches = parseVtt(
            "WEBVTT\n\nSTYLE\n::cue(.loud){color:#f00;font-size:120%;font-weight:bold}\n\n00:00.000 --> 00:01.500\nHi\n"
        )
        // The STYLE block and the single cue arrive together as one batch.
        assertEquals(1, batches.size)
        val (cues, start, duration) = batches[0]
        assertEquals(0L, start)
        // Times are in microseconds: the cue ends at 00:01.500, so its duration is 1_500_000.
        assertEquals(1_500_000L, duration)
        assertEquals("Hi", cues.single().text)
        val style = cues.single().styles.single()
        // The .loud selector is stored as a class name without its dot.
        assertEquals(setOf("loud"), style.targetClasses)
        // #f00 expands to a fully opaque ARGB value that does not fit a signed Int, hence toInt().
        assertEquals(0xFFFF0000.toInt(), style.fontColor)
        assertTrue(style.hasFontColor)
        assertEquals(3, style.fontSizeUnit)
        // The 120% size keeps its number, and its unit is recorded as a separate code.
        assertEquals(120f, style.fontSize)
        assertEquals(1, style.bold)
        assertEquals(1, TaggedAdapter(19).getCueReplacementBehavior())
    }

    @Test
    fun webVttRefusesLateStyleAndMissingHeader() {
        // The first text puts a STYLE block after a cue and the second lacks the WEBVTT header;
        // each must raise IllegalArgumentException, and fail(text) names any input that got
        // through.
        for (text in listOf("WEBVTT\n\n00:01.000 --> 00:02.000\nA\n\nSTYLE\n::cue{color:red}\n", "VTT\n\n")) {
            try {
                parseVtt(text)
                fail(text)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun webVttSkipsNotesAndReadsIdsAndHours() {
        // The NOTE block spans two lines and ends at the blank line; the next block opens with an
        // id line before its timing line.
        val batches = parseVtt("WEBVTT\n\nNOTE hi\nmore\n\nc1\n01:00:00.000 --> 01:00:02.000\nA\nB\n")
        val cue = batches.single().first.single()
        assertEquals("c1", cue.id)
        // 01:00:00.000 is one hour, 3_600_000_000 microseconds, so the optional hours field is
        // read.
        assertEquals(3_600_000_000L, cue.startTimeUs)
        assertEquals("A\nB", cue.text)
    }

    @Test
    fun webVttDropsCueWithShortFraction() {
        // The first cue's end time has a one-digit fraction, 01.5; that cue is dropped and parsing
        // goes on, so single() sees only Y.
        val cue = parseVtt("WEBVTT\n\n00:00.000 --> 00:01.5\nX\n\n00:02.000 --> 00:03.000\nY\n").single().first.single()
        assertEquals("Y", cue.text)
    }

    @Test
    fun programStreamSearch() {
        val pack = byteArrayOf(0, 0, 1, 0xBA.toByte(), 0x44, 0, 4, 0x1F, 0x44, 1, 0, 0, 3, 0xF8.toByte())
        // Returns ticks unchanged, so the search works on the raw clock values.
        val identity = object : ClockAdjuster() {
            override fun adjustTimestamp(ticks: Long) = ticks
        }
        fun search(data: ByteArray, target: Long): SearchResult {
            // peekFully always copies from the start of data and ignores allowEndOfInput, and read
            // returns -1, so the search has to work through peeks that stay within length.
            val input = object : ExtractorInput {
                override val position = 0L
                override val length = data.size.toLong()
                override fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
                    System.arraycopy(data, 0, target, offset, length)
                    return true
                }
                override fun resetPeekPosition() {}
                override fun read(target: ByteArray, offset: Int, length: Int) = -1
            }
            return TaggedAdapter(identity).searchForTimestamp(input, target)
        }
        // Targets 500, 50_000 and 200_000 against the same pack give result types -1, 0 and -2;
        // the last offset, 14, equals pack.size.
        assertEquals(SearchResult(-1, 1000, 0), search(pack, 500))
        assertEquals(SearchResult(0, ParseOptions.TIME_UNSET, 4), search(pack, 50_000))
        assertEquals(SearchResult(-2, 1000, 14), search(pack, 200_000))
        // Empty input leaves nothing to peek and yields NOT_FOUND, not an exception.
        assertEquals(SearchResult.NOT_FOUND, search(ByteArray(0), 500))
        // a broken marker bit: no clock reference
        assertEquals(SearchResult.NOT_FOUND, search(pack.copyOf().also { it[9] = 0 }, 500))
    }

    @Test
    fun programTableAddsPmtReaders() {
        val section = intArrayOf(0, 0xB0, 0x0D, 0, 1, 0xC1, 0, 0, 0, 0, 0xE0, 0x10, 0, 1, 0xE1, 0)
        // Builds an extractor in the given mode and pushes the section through the consumer of its
        // key-0 reader, which must be a TaggedAdapter.
        fun consume(mode: Int): TransportExtractor {
            val extractor = TransportExtractor(mode)
            val cursor = ByteCursor()
            cursor.resetData(section.size, ByteArray(section.size) { section[it].toByte() })
            (extractor.readers[0]!!.consumer as TaggedAdapter).consume(cursor)
            return extractor
        }
        val extractor = consume(0)
        // In mode 0 the key-0 reader is gone after the section and a single new reader sits at
        // 0x100.
        assertEquals(setOf(0x100), extractor.readers.keys)
        assertEquals(1, extractor.remainingPmts)
        // In mode 2 the key-0 reader is still present.
        assertTrue(consume(2).readers.containsKey(0))
    }

    @Test
    fun eventMessageEncodes() {
        // The same adapter encodes twice, and the result must hold only the second event, so
        // nothing from the first call carries over.
        val adapter = TaggedAdapter(28)
        adapter.encode(EmsgEvent("other", "v", 1, 1, ByteArray(4)))
        val bytes = adapter.encode(EmsgEvent("urn:a", null, 1000, 7, byteArrayOf(1, 2, 3)))
        val expected = byteArrayOf(0x75, 0x72, 0x6E, 0x3A, 0x61, 0, 0) + ByteArray(6) + byteArrayOf(0x03, 0xE8.toByte()) +
            ByteArray(7) + byteArrayOf(7, 1, 2, 3)
        assertArrayEquals(expected, bytes)
    }

    @Test
    fun missingExtensionIsAskedOnce() {
        var asks = 0
        // The lambda counts its calls and throws ClassNotFoundException; the adapter turns that
        // into null and remembers it, so the second createExtractor never calls the lambda.
        val adapter = TaggedAdapter {
            asks++
            throw ClassNotFoundException("ext")
        }
        assertNull(adapter.createExtractor())
        assertNull(adapter.createExtractor())
        assertEquals(1, asks)
        // Any other exception from the lambda comes out wrapped in a RuntimeException with the
        // original as its cause.
        val failing = TaggedAdapter { throw IOException("broken") }
        try {
            failing.createExtractor()
            fail()
        } catch (e: RuntimeException) {
            assertTrue(e.cause is IOException)
        }
    }

    @Test
    fun extensionGivesItsExtractor() {
        FlacLibrary.available = true
        // The flags value 7 is passed through unchanged to the FlacExtractor.
        assertEquals(7, (TaggedAdapter(TaskDispatcher(14)).createExtractor(7) as FlacExtractor).flags)
        // The lambda supplies an Int constructor, and createExtractor(1) instantiates
        // ImageExtractor through it.
        val image = TaggedAdapter { ImageExtractor::class.java.getConstructor(Int::class.java) }
        assertTrue(image.createExtractor(1) is ImageExtractor)
    }

    @Test
    fun snapshotIsCachedCopy() {
        val adapter = TaggedAdapter(3)
        @Suppress("UNCHECKED_CAST")
        val map = adapter.first as HashMap<Any?, Any?>
        map["k"] = "v"
        assertEquals(mapOf("k" to "v"), adapter.snapshot())
        map["x"] = "y"
        // snapshot keeps the copy made on its first call, so the later x entry is not seen.
        assertEquals(mapOf("k" to "v"), adapter.snapshot())
    }

    @Test
    fun trackPicksBufferByType() {
        val a = SampleBuffer()
        val b = SampleBuffer()
        // Types and buffers pair up by position: type 1 with a, type 2 with b.
        val adapter = TaggedAdapter(14, intArrayOf(1, 2), arrayOf(a, b))
        assertSame(b, adapter.track(2))
        // A type that is not listed gets a DiscardingOutput, not an exception.
        assertTrue(adapter.track(9) is DiscardingOutput)
    }
}
