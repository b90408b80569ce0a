/*
 * Routes many unrelated callbacks through one class: each constructor fixes an integer tag and
 * fills two untyped slots, first and second, and each method casts those slots to the types it
 * needs, so a method only works on an instance built by the matching constructor. Media load and
 * format events pass through resolveEventParameters and are then posted as tasks to a SourceList's
 * event handler. The HTTP statement path runs execute, which sends a copy of the stored request,
 * saves the call and then releases the streaming response through cleanup. The WebVTT parse reads
 * its own CSS style blocks into CssStyle rules before cues use them, and open wraps a database
 * open in a thread lock and an optional file lock.
 */
package app.core.bridge

import actions.ActionModeBase
import actions.ModeCallback
import android.content.Context
import android.graphics.Rect
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Pair
import android.view.KeyEvent
import android.view.MenuItem
import androidx.cardview.widget.CardView
import androidx.concurrent.futures.KindRunnable
import androidx.room.DeferredOpen
import androidx.room.LockErrorHandler
import androidx.room.RoomConnectionManager
import androidx.room.ValueHolder
import androidx.work.impl.WorkDatabase_Impl
import auth.TokenResultCallback
import binding.ArgumentBinder
import bits.BitReader
import com.google.common.base.Ascii
import com.google.common.base.Charsets
import compat.InsetsAccess
import compat.ViewAccess
import cues.CueOutput
import datasource.ContextualDataReader
import datasource.DataReader
import datasource.ReaderInputStream
import datasource.SourceFactory
import delegate.CompatCallbackHost
import delegate.DelegateImpl
import delegate.FadeOutListener
import driver.Connection
import driver.Driver
import emoji.GlyphEntry
import emoji.MarkedSpan
import emoji.PaintGlyphChecker
import emojimeta.GlyphRepository
import exceptions.RequestException
import extract.DiscardingOutput
import extract.SearchResult
import extract.TimestampSearcher
import extractor.Extractor
import extractor.ExtractorInput
import extractor.ExtractorOutput
import failures.WrappedIoException
import filelocks.FileLockHandle
import fonts.TypefaceResult
import io.ktor.client.HttpClient
import io.ktor.client.call.save
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.unwrapCancellationException
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.cancel
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.net.SocketTimeoutException
import java.util.Arrays
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import lifecycle.Hook
import loading.ContentParser
import loading.FailureCallbackTask
import locking.DatabaseLock
import login.LoginRequest
import login.TokenHandler
import menu.MenuModel
import metadata.EmsgEvent
import okhttp3.Call
import okhttp3.Response
import parsing.InvalidContentException
import playlist.FormatEventTask
import playlist.LoadEventTask
import playlist.SourceHolder
import playlist.SourceList
import plugins.ExtensionConstructorLoader
import pmt.PmtReader
import ps.PackHeaders
import source.ContentSource
import source.LoadData
import source.LoadErrorTask
import source.LoadInfo
import source.PeriodId
import source.SampleBuffer
import source.SourceEventListener
import sqlite.ProgramStatement
import sqlite.Query
import subtitle.CueParser
import subtitle.ParseOptions
import ts.ScrReader
import ts.SectionConsumer
import ts.SectionReader
import ts.TrackIdSource
import ts.TransportExtractor
import upstream.NetworkSourceFactory
import util.ByteCursor
import util.Checks
import util.ClockAdjuster
import util.ColorParser
import util.CommonUtil
import util.Sink
import vttsub.ParsedSubtitle
import webvtt.CssParser
import webvtt.CssStyle
import webvtt.CueBlocks
import webvtt.CueInfo
import webvtt.HeaderCheck

/**
 * Shared adapter whose behaviour depends on [tag]; [first] and [second] hold the state of each variant.
 */
class TaggedAdapter : ContentParser, Driver, Query, TokenResultCallback, ModeCallback, SourceFactory, CueParser,
    SourceEventListener, Hook, TimestampSearcher, SectionConsumer {
    /**
     * Set once by a constructor and never changed; toString checks it, and 26 is the value used by
     * the HttpRequestBuilder/HttpClient constructor.
     */
    val tag: Int
    /**
     * Untyped slot whose content depends on the constructor; release sets it to null, after which
     * methods that cast it to a non-null type throw.
     */
    var first: Any? = null
    /**
     * Second untyped slot; some variants fill it lazily (snapshot) or keep a helper object in it,
     * for example a ByteCursor, a continuation or an executor.
     */
    var second: Any? = null

    /**
     * General form used when the caller already has both slot values; no checks are made on their
     * types.
     */
    constructor(tag: Int, first: Any?, second: Any?) {
        this.tag = tag
        this.first = first
        this.second = second
    }

    /**
     * The event is dropped when the period cannot be resolved; otherwise a LoadEventTask is posted
     * to the SourceList's handler, so listeners run on that handler's thread. The code 1 sets this
     * event apart from onLoadStarted (0) and onLoadCanceled (2).
     */
    override fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(LoadEventTask(this, pair, loadInfo, loadData, 1))
        }
    }

    /**
     * Sends a copy of the stored builder so the stored one is not changed by the request, saves
     * the call so its body is held in memory, then hands the live response to cleanup before
     * returning the saved response, which stays readable after cleanup.
     */
    suspend fun execute(): HttpResponse {
        try {
            val builder = HttpRequestBuilder()
            builder.takeFrom(first as HttpRequestBuilder)
            val client = second as HttpClient
            val call = client.request(builder).call
            val savedCall = call.save()
            val response = savedCall.response
            cleanup(call.response)
            return response
        } catch (e: CancellationException) {
            // Callers receive the exception returned by unwrapCancellationException instead of the
            // coroutine wrapper.
            throw e.unwrapCancellationException()
        }
    }

    /**
     * Maps a child source's event into the outer list's coordinates: the window index is shifted
     * by the holder's firstWindowIndexOffset and the period id gets a uid pair of the holder uid
     * and its own periodUid. Example: windowIndex 2 with offset 5 gives 7. A null periodId passes
     * through as null; a non-null one whose sequenceNumber matches none of activePeriodIds returns
     * null, and every caller then drops the event.
     */
    fun resolveEventParameters(windowIndex: Int, periodId: PeriodId?): Pair<Int, PeriodId?>? {
        val holder = first as SourceHolder
        var resolved: PeriodId? = null
        if (periodId != null) {
            var index = 0
            // Linear scan; the first period with the same sequenceNumber wins and later matches
            // are ignored.
            while (index < holder.activePeriodIds.size) {
                if (holder.activePeriodIds.get(index).sequenceNumber == periodId.sequenceNumber) {
                    resolved = periodId.withPeriodUid(Pair.create(holder.uid, periodId.periodUid))
                    break
                }
                index++
            }
            if (resolved == null) {
                return null
            }
        }
        return Pair.create(windowIndex + holder.firstWindowIndexOffset, resolved)
    }

    /**
     * Asks the loader for a constructor on every call, under the AtomicBoolean's monitor so only
     * one thread loads at a time. A ClassNotFoundException sets the flag, so every later call
     * returns null at once without asking the loader again; any other loading error is rethrown
     * wrapped in a RuntimeException.
     */
    fun createExtractor(vararg args: Any?): Extractor? {
        val failed = second as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(failed) {
            if (!failed.get()) {
                try {
                    (first as ExtensionConstructorLoader).createExtractor()
                } catch (e: ClassNotFoundException) {
                    failed.set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            // args go straight to newInstance, so their count and types must fit the loaded
            // constructor; any reflection or cast error becomes an IllegalStateException.
            return constructor.newInstance(*args) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Same resolve-then-post pattern as the load events, using FormatEventTask with code 1;
     * onUpstreamDiscarded posts the same task with 0.
     */
    override fun onDownstreamFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(FormatEventTask(this, pair, loadData, 1))
        }
    }

    @Synchronized
    fun snapshot(): Map<*, *> {
        if (second == null) {
            second = Collections.unmodifiableMap(HashMap(first as HashMap<Any?, Any?>))
        }
        return second as Map<*, *>
    }

    /**
     * entry.glyphState is a cache: 0 means not yet checked, and after the first check it holds 2
     * or 1, so the paint is asked at most once per entry; later calls only compare against 2.
     */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, entry: GlyphEntry): Boolean {
        if (entry.glyphState == 0) {
            val checker = second as PaintGlyphChecker
            val item = entry.metadataItem()
            val offset = item.fieldOffset(8)
            if (offset != 0) {
                item.buffer.getShort(offset + item.position)
            }
            // Reuses the builder held in builderCache, creating it when empty, and clears it
            // before copying characters start up to, but not including, end.
            val cache = PaintGlyphChecker.builderCache
            if (cache.get() == null) {
                cache.set(StringBuilder())
            }
            val builder = cache.get() as StringBuilder
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            // 2: the paint can draw the sequence, 1: it cannot
            entry.glyphState = if (checker.paint.hasGlyph(builder.toString())) 2 else 1
        }
        return entry.glyphState == 2
    }

    /**
     * Resumes the suspended call with a failure unless the continuation is already cancelled, in
     * which case nothing is resumed.
     */
    fun onFailure(call: Call, e: IOException) {
        var error: Throwable = e
        val continuation = second as CancellableContinuation<Any?>
        if (continuation.isCancelled) {
            return
        }
        // A WrappedIoException is replaced by its cause when it has one; otherwise the wrapper
        // itself is reported.
        if (e is WrappedIoException) {
            val cause = e.cause
            if (cause != null) {
                error = cause
            }
        } else if (e is SocketTimeoutException) {
            val message = e.message
            val request = first as HttpRequestData
            // A socket timeout whose message mentions "connect" in any case becomes a
            // ConnectTimeoutException naming the URL and the configured connect timeout; any other
            // socket timeout, including one with a null message, becomes the Ktor
            // SocketTimeoutException for this request.
            if (message == null || !message.contains("connect", ignoreCase = true)) {
                error = io.ktor.client.plugins.SocketTimeoutException(request, e)
            } else {
                val builder = StringBuilder("Connect timeout has expired [url=").append(request.url)
                    .append(", connect_timeout=")
                val timeout = request.getCapabilityOrNull(HttpTimeoutCapability)
                // With no timeout capability, or no connect timeout in it, the message ends
                // "connect_timeout=unknown ms]"; with 5000 set it ends "connect_timeout=5000 ms]".
                var connectTimeout: Any? = timeout?.connectTimeoutMillis
                if (connectTimeout == null) {
                    connectTimeout = "unknown"
                }
                val text = util.CallHelpers.appendToString(builder, connectTimeout, " ms]")
                error = ConnectTimeoutException(text, e)
            }
        }
        // IOExceptions of every other kind reach this line unchanged.
        continuation.resumeWith(Result.failure(error))
    }

    /**
     * Resumes with the response only while the OkHttp call is not cancelled; for a cancelled call
     * the continuation is left untouched.
     */
    fun onResponse(call: Call, response: Response) {
        if (!call.isCanceled()) {
            val continuation = second as CancellableContinuation<Any?>
            continuation.resumeWith(Result.success(response))
        }
    }

    /**
     * Status 0 hands the typeface to the callback through KindRunnable; any other status hands the
     * callback and that status to a FailureCallbackTask. Both are passed to the executor in second
     * rather than run inline here.
     */
    fun dispatchResult(result: TypefaceResult) {
        val status = result.status
        val executor = second as Executor
        val callback = first as ValueHolder
        if (status == 0) {
            executor.execute(KindRunnable(1, callback, result.typeface))
            return
        }
        executor.execute(FailureCallbackTask(callback, status))
    }

    /**
     * Stores the shadow insets on the card, then sets the card's real padding to shadow plus
     * content padding on each side; e.g. shadow left 4 with content padding left 8 gives a left
     * padding of 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val card = second as CardView
        card.mShadowBounds.set(left, top, right, bottom)
        val padding: Rect = card.mContentPadding
        CardView.setSuperPadding(card, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom)
    }

    /**
     * first and second are parallel arrays: the index of the first matching type in the IntArray
     * picks the SampleBuffer at the same index, so second needs an entry for every index of first.
     */
    fun track(type: Int): ExtractorOutput {
        var index = 0
        while (true) {
            val types = first as IntArray
            if (index >= types.size) {
                break
            }
            if (type == types[index]) {
                return (second as Array<SampleBuffer>)[index]
            }
            index++
        }
        // An unknown type logs an error and returns a DiscardingOutput, so data written for that
        // track is dropped instead of failing.
        Checks.logError("Unmatched track of type: $type")
        return DiscardingOutput()
    }

    /**
     * Left empty; consume reads only its own section data and the extractor given to the
     * constructor.
     */
    override fun init(adjuster: ClockAdjuster, output: ExtractorOutput, idSource: TrackIdSource) {
    }

    /**
     * Asks for insets to be applied again to the delegate's subDecor, then returns whatever the
     * wrapped callback in first decides.
     */
    override fun onPrepareActionMode(mode: ActionModeBase, menu: MenuModel): Boolean {
        InsetsAccess.requestApplyInsets((second as DelegateImpl).subDecor)
        return (first as ModeCallback).onPrepareActionMode(mode, menu)
    }

    /**
     * Scans pack headers in a peeked window for the SCR nearest the target, adjusting each SCR
     * through the ClockAdjuster in first. The first adjusted timestamp above the target ends the
     * search: with no earlier SCR it returns type -1 with that timestamp at startPosition,
     * otherwise type 0 at the last SCR's position. If every SCR is below the target, type -2
     * carries the last timestamp and the end of the last pack; with no SCR at all the result is
     * NOT_FOUND.
     */
    override fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): SearchResult {
        val startPosition = input.position
        // At most 20000 bytes, fewer near the end; e.g. length 15000 at position 10000 searches
        // 5000 bytes.
        val bytesToSearch = Math.min(20000L, input.length - startPosition).toInt()
        val buffer = second as ByteCursor
        buffer.resetSize(bytesToSearch)
        // peekFully leaves the input's read position unchanged, so every returned position is
        // computed as startPosition plus an offset into this buffer.
        input.peekFully(buffer.data, 0, bytesToSearch, false)
        var lastPackEnd = -1
        var lastScrPosition = -1
        var lastScrTimestamp = ParseOptions.TIME_UNSET
        while (buffer.bytesLeft() >= 4) {
            // 0x1BA: pack start code
            if (PackHeaders.peekInt(buffer.position, buffer.data) != 442) {
                // Not a pack start, so the scan slides forward one byte and tries again.
                buffer.skip(1)
                continue
            }
            buffer.skip(4)
            val scr = ScrReader.readScr(buffer)
            if (scr != ParseOptions.TIME_UNSET) {
                val timestamp = (first as ClockAdjuster).adjustTimestamp(scr)
                if (timestamp > targetTimestamp) {
                    if (lastScrTimestamp == ParseOptions.TIME_UNSET) {
                        return SearchResult(-1, timestamp, startPosition)
                    }
                    return SearchResult(0, ParseOptions.TIME_UNSET, startPosition + lastScrPosition)
                }
                // A timestamp just under the target counts as close enough; e.g. target 500000 and
                // SCR 450000 gives 550000 > 500000, so the search stops at the current position.
                if (timestamp + 100000L > targetTimestamp) {
                    val position = startPosition + buffer.position
                    return SearchResult(0, ParseOptions.TIME_UNSET, position)
                }
                lastScrPosition = buffer.position
                lastScrTimestamp = timestamp
            }
            // The run block skips the rest of the pack; each return@skipPack that first moves
            // position to limit leaves bytesLeft at 0, which also ends the outer loop.
            val limit = buffer.limit
            run skipPack@{
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                    return@skipPack
                }
                // Skips nine bytes and takes the low three bits of the next byte as the stuffing
                // length, 0 to 7; e.g. 0xFA gives 2.
                buffer.skip(9)
                val stuffingLength = buffer.readUnsignedByte() and 7
                if (buffer.bytesLeft() < stuffingLength) {
                    buffer.setPosition(limit)
                    return@skipPack
                }
                buffer.skip(stuffingLength)
                if (buffer.bytesLeft() < 4) {
                    buffer.setPosition(limit)
                    return@skipPack
                }
                // 0x1BB: system header start code
                if (PackHeaders.peekInt(buffer.position, buffer.data) == 443) {
                    buffer.skip(4)
                    // The system header's length is a 16-bit value counted from just after this
                    // field.
                    val headerLength = buffer.readUnsignedShort()
                    if (buffer.bytesLeft() < headerLength) {
                        buffer.setPosition(limit)
                        return@skipPack
                    }
                    buffer.skip(headerLength)
                }
                // skip PES packets until the next pack or the end code
                while (buffer.bytesLeft() >= 4) {
                    val startCode = PackHeaders.peekInt(buffer.position, buffer.data)
                    // Stops at another pack start, at 441, or at any word not of the form
                    // 0x000001xx; e.g. 0x000001E0 shifted right by 8 is 1, so it is skipped as a
                    // packet.
                    if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                        break
                    }
                    buffer.skip(4)
                    if (buffer.bytesLeft() < 2) {
                        buffer.setPosition(limit)
                        break
                    }
                    val packetLength = buffer.readUnsignedShort()
                    // Clamped to limit so a packet length past the peeked bytes ends the scan
                    // instead of moving past the buffer.
                    buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
                }
            }
            // Recorded after each pack so a -2 result points just past the last complete pack
            // read.
            lastPackEnd = buffer.position
        }
        if (lastScrTimestamp != ParseOptions.TIME_UNSET) {
            return SearchResult(-2, lastScrTimestamp, startPosition + lastPackEnd)
        }
        return SearchResult.NOT_FOUND
    }

    /**
     * Code 0 marks the load as started; the event is dropped when its period cannot be resolved.
     */
    override fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(LoadEventTask(this, pair, loadInfo, loadData, 0))
        }
    }

    /**
     * Reads one section from the cursor: unless the first byte is 0 and the next has its top bit
     * set, the section is ignored. After six more bytes the rest is split into 4-byte entries,
     * each a 16-bit program number, 3 skipped bits and a 13-bit PID; e.g. bytes 00 01 E1 00 give
     * program 1 and PID 256.
     */
    override fun consume(data: ByteCursor) {
        if (data.readUnsignedByte() == 0 && (data.readUnsignedByte() and 0x80) != 0) {
            data.skip(6)
            val programCount = data.bytesLeft() / 4
            val extractor = second as TransportExtractor
            var index = 0
            while (index < programCount) {
                // The single 4-byte BitReader from the constructor is refilled for each entry and
                // rewound to bit 0 before reading.
                val bits = first as BitReader
                data.readBytes(bits.data, 0, 4)
                bits.setPosition(0)
                val programNumber = bits.readBits(16)
                bits.skipBits(3)
                // Program number 0 carries no reader; its 13 bits are skipped.
                if (programNumber == 0) {
                    bits.skipBits(13)
                } else {
                    val pid = bits.readBits(13)
                    // A PID that already has a reader is neither replaced nor counted again, so
                    // remainingPmts counts each new PID once.
                    if (extractor.readers.get(pid) == null) {
                        extractor.readers.put(pid, SectionReader(PmtReader(extractor, pid)))
                        extractor.remainingPmts++
                    }
                }
                index++
            }
            // Unless the extractor's mode is 2, the reader stored at key 0 is removed after the
            // entries are handled.
            if (extractor.mode != 2) {
                extractor.readers.remove(0)
            }
        }
    }

    /**
     * Pure delegation to the wrapped callback in first.
     */
    override fun onCreateActionMode(mode: ActionModeBase, menu: MenuModel): Boolean {
        return (first as ModeCallback).onCreateActionMode(mode, menu)
    }

    override fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Posts a LoadErrorTask carrying the error and wasCanceled, with code 1, once the period
        // resolves.
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(
                LoadErrorTask(this, pair, loadInfo, loadData, error, wasCanceled, 1)
            )
        }
    }

    /**
     * Parses WebVTT from data[offset, offset+length): checks the header, skips to the first blank
     * line, then reads blocks until input ends and emits the collected cues through CueOutput.
     * Style blocks add CssStyle rules that later cues are parsed against and must come before any
     * cue; NOTE blocks are skipped; any other block is tried as a cue.
     */
    override fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, output: Sink) {
        val input = first as ByteCursor
        // The limit is set to offset+length so reading stops at the end of the given range, not at
        // the end of the array.
        input.resetData(offset + length, data)
        input.setPosition(offset)
        val definedStyles = ArrayList<CssStyle>()
        try {
            HeaderCheck.validate(input)
        } catch (e: InvalidContentException) {
            // A bad header is reported as an IllegalArgumentException wrapping the parse error.
            throw IllegalArgumentException(e)
        }
        // Skips the header lines up to and including the first blank line, or to the end of input.
        while (!TextUtils.isEmpty(input.readLine(Charsets.UTF_8))) {
        }
        val cueInfos = ArrayList<CueInfo>()
        while (true) {
            // block types: 0 end of input, 1 comment, 2 style block, 3 cue
            var blockStart = 0
            var blockType = -1
            while (blockType == -1) {
                // The block type is decided from its first line; the position is then rewound to
                // blockStart so each branch reads that line again itself.
                blockStart = input.position
                val line = input.readLine(Charsets.UTF_8)
                if (line == null) {
                    blockType = 0
                    continue
                }
                if ("STYLE" == line) {
                    blockType = 2
                    continue
                }
                if (line.startsWith("NOTE")) {
                    blockType = 1
                    continue
                }
                blockType = 3
            }
            input.setPosition(blockStart)
            if (blockType == 0) {
                CueOutput.outputCues(ParsedSubtitle(cueInfos), options, output)
                return
            }
            if (blockType == 1) {
                // A NOTE block is skipped through its closing blank line.
                while (!TextUtils.isEmpty(input.readLine(Charsets.UTF_8))) {
                }
                continue
            }
            if (blockType == 2) {
                // Any cue already collected makes a later STYLE block an error, so styles are all
                // known before the first cue is parsed.
                if (!cueInfos.isEmpty()) {
                    throw IllegalArgumentException("A style block was found after the first cue.")
                }
                // Consumes the STYLE line itself.
                input.readLine(Charsets.UTF_8)
                val cssParser = second as CssParser
                val builder = cssParser.stringBuilder
                builder.setLength(0)
                val blockStartPosition = input.position
                while (!TextUtils.isEmpty(input.readLine(Charsets.UTF_8))) {
                }
                // styleInput shares input's bytes but is bounded from the line after STYLE to the
                // end of the block just skipped, so the CSS loop cannot read into the following
                // block.
                val styleInput = cssParser.styleInput
                styleInput.resetData(input.position, input.data)
                styleInput.setPosition(blockStartPosition)
                val styles = ArrayList<CssStyle>()
                // Each pass parses one rule; the loop ends when no ::cue selector followed by "{"
                // can be read.
                while (true) {
                    CssParser.skipWhitespaceAndComments(styleInput)
                    var selector: String? = null
                    // Only rules starting with ::cue are read: "::cue {" gives the empty selector,
                    // and "::cue(c.big)" gives "c.big".
                    if (styleInput.bytesLeft() >= 5 && "::cue" == styleInput.readString(5, Charsets.UTF_8)) {
                        val afterCue = styleInput.position
                        val token = CssParser.parseNextToken(styleInput, builder)
                        if (token != null) {
                            if ("{" == token) {
                                // Rewinds so the "{" is read again by the check below.
                                styleInput.setPosition(afterCue)
                                selector = ""
                            } else {
                                if ("(" == token) {
                                    var position = styleInput.position
                                    val limit = styleInput.limit
                                    var found = false
                                    // Finds the first ')' byte; the selector is the trimmed text
                                    // before it, and parseNextToken must then return ")" or the
                                    // rule is dropped.
                                    while (position < limit && !found) {
                                        found = styleInput.data[position].toInt().toChar() == ')'
                                        position++
                                    }
                                    selector = styleInput.readString(position - 1 - styleInput.position, Charsets.UTF_8)
                                        .trim { it <= ' ' }
                                }
                                if (")" != CssParser.parseNextToken(styleInput, builder)) {
                                    selector = null
                                }
                            }
                        }
                    }
                    if (selector == null || "{" != CssParser.parseNextToken(styleInput, builder)) {
                        break
                    }
                    // Each rule starts from defaults: empty targets, no font family or colours,
                    // and -1 in the fields that declarations later set to 1 or 2.
                    val style = CssStyle()
                    style.targetId = ""
                    style.targetTag = ""
                    style.targetClasses = Collections.emptySet()
                    style.targetVoice = ""
                    style.fontFamily = null
                    style.hasFontColor = false
                    style.hasBackgroundColor = false
                    style.linethrough = -1
                    style.underline = -1
                    style.bold = -1
                    style.italic = -1
                    style.fontSizeUnit = -1
                    style.rubyPosition = -1
                    style.combineUpright = false
                    // Example: "c#intro.big.red" gives tag c, id intro and classes {big, red}.
                    // Text from '[' on goes to voicePattern and is cut from the target whether or
                    // not it matches.
                    if ("" != selector) {
                        var target: String = selector
                        val voiceStart = target.indexOf('[')
                        if (voiceStart != -1) {
                            val matcher = CssParser.voicePattern.matcher(target.substring(voiceStart))
                            if (matcher.matches()) {
                                style.targetVoice = matcher.group(1)!!
                            }
                            target = target.substring(0, voiceStart)
                        }
                        val parts = target.split(Regex("\\.")).toTypedArray()
                        val tagAndId = parts[0]
                        val idStart = tagAndId.indexOf('#')
                        if (idStart != -1) {
                            style.targetTag = tagAndId.substring(0, idStart)
                            style.targetId = tagAndId.substring(idStart + 1)
                        } else {
                            style.targetTag = tagAndId
                        }
                        if (parts.size > 1) {
                            val classes = Arrays.copyOfRange(parts, 1, parts.size)
                            style.targetClasses = HashSet(Arrays.asList(*classes))
                        }
                    }
                    // Reads declarations until "}" or the end of the block; each is an identifier,
                    // ":", then tokens joined until ";" or "}".
                    var done = false
                    var token: String? = null
                    while (!done) {
                        val position = styleInput.position
                        token = CssParser.parseNextToken(styleInput, builder)
                        done = token == null || "}" == token
                        if (!done) {
                            // Rewinds over the token just peeked so the property name is read from
                            // the start of the declaration.
                            styleInput.setPosition(position)
                            CssParser.skipWhitespaceAndComments(styleInput)
                            val property = CssParser.parseIdentifier(styleInput, builder)
                            if ("" != property && ":" == CssParser.parseNextToken(styleInput, builder)) {
                                CssParser.skipWhitespaceAndComments(styleInput)
                                val valueBuilder = StringBuilder()
                                var value: String? = null
                                var valueDone = false
                                while (true) {
                                    if (!valueDone) {
                                        val valuePosition = styleInput.position
                                        // Running out of input before ";" or "}" leaves value
                                        // null, so that declaration is not applied.
                                        val valueToken = CssParser.parseNextToken(styleInput, builder) ?: break
                                        if ("}" != valueToken && ";" != valueToken) {
                                            valueBuilder.append(valueToken)
                                            continue
                                        }
                                        styleInput.setPosition(valuePosition)
                                        valueDone = true
                                        continue
                                    }
                                    value = valueBuilder.toString()
                                    break
                                }
                                if (value != null && "" != value) {
                                    val endPosition = styleInput.position
                                    val end = CssParser.parseNextToken(styleInput, builder)
                                    var terminated = true
                                    // A trailing "}" is rewound so it also closes the rule; any
                                    // token other than ";" or "}" means the declaration is not
                                    // applied.
                                    if (";" != end) {
                                        if ("}" == end) {
                                            styleInput.setPosition(endPosition)
                                        } else {
                                            terminated = false
                                        }
                                    }
                                    if (terminated) {
                                        // Properties not listed here are read and ignored; within
                                        // listed ones, unrecognised values leave the default.
                                        when (property) {
                                            "color" -> {
                                                style.fontColor = ColorParser.parseColor(value, true)
                                                style.hasFontColor = true
                                            }
                                            "background-color" -> {
                                                style.backgroundColor = ColorParser.parseColor(value, true)
                                                style.hasBackgroundColor = true
                                            }
                                            "ruby-position" -> {
                                                if ("over" == value) {
                                                    style.rubyPosition = 1
                                                } else if ("under" == value) {
                                                    style.rubyPosition = 2
                                                }
                                            }
                                            "text-combine-upright" -> {
                                                // True for "all" or any value starting with
                                                // "digits", such as "digits 2"; anything else sets
                                                // it to false.
                                                style.combineUpright = "all" == value || value.startsWith("digits")
                                            }
                                            "text-decoration" -> {
                                                if ("underline" == value) {
                                                    style.underline = 1
                                                }
                                            }
                                            "font-family" -> {
                                                style.fontFamily = Ascii.toLowerCase(value)
                                            }
                                            "font-weight" -> {
                                                if ("bold" == value) {
                                                    style.bold = 1
                                                }
                                            }
                                            "font-style" -> {
                                                if ("italic" == value) {
                                                    style.italic = 1
                                                }
                                            }
                                            "font-size" -> {
                                                val matcher = CssParser.fontSizePattern.matcher(Ascii.toLowerCase(value))
                                                if (!matcher.matches()) {
                                                    Checks.logWarning("Invalid font-size: '$value'.")
                                                } else {
                                                    // Units map "%" to 3, "em" to 2 and "px" to 1; e.g.
                                                    // "1.5em" sets fontSizeUnit 2 and fontSize 1.5. A
                                                    // value that does not match fontSizePattern only
                                                    // logs a warning.
                                                    style.fontSizeUnit = when (matcher.group(2)!!) {
                                                        "%" -> 3
                                                        "em" -> 2
                                                        "px" -> 1
                                                        else -> throw IllegalStateException()
                                                    }
                                                    style.fontSize = matcher.group(1)!!.toFloat()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A rule is kept only when its closing "}" was read; one cut off by the end of
                    // the block is dropped.
                    if ("}" == token) {
                        styles.add(style)
                    }
                }
                definedStyles.addAll(styles)
                continue
            }
            if (blockType == 3) {
                // A cue starts with either its timing line or an identifier line followed by the
                // timing line; when neither matches, the lines read are consumed and no cue is
                // added.
                val firstLine = input.readLine(Charsets.UTF_8)
                var cueInfo: CueInfo?
                if (firstLine == null) {
                    cueInfo = null
                } else {
                    val pattern = CueBlocks.cueHeaderPattern
                    val matcher = pattern.matcher(firstLine)
                    if (matcher.matches()) {
                        // parseCue reads the cue's payload from input and applies the styles
                        // defined so far.
                        cueInfo = CueBlocks.parseCue(null, matcher, input, definedStyles)
                    } else {
                        cueInfo = null
                        val secondLine = input.readLine(Charsets.UTF_8)
                        if (secondLine != null) {
                            val secondMatcher = pattern.matcher(secondLine)
                            if (secondMatcher.matches()) {
                                cueInfo = CueBlocks.parseCue(
                                    firstLine.trim { it <= ' ' }, secondMatcher, input, definedStyles
                                )
                            }
                        }
                    }
                }
                if (cueInfo != null) {
                    cueInfos.add(cueInfo)
                }
            }
        }
    }

    /**
     * Lets the wrapped callback finish first, then cancels any pending popup show and, when an
     * action mode view exists, cancels any running fade before starting a new fade to alpha 0, so
     * two animations do not drive the same view. Finally it reports the finished mode to the app's
     * callback, clears actionMode, re-applies insets to subDecor and refreshes the back callback.
     */
    override fun onDestroyActionMode(mode: ActionModeBase) {
        (first as ModeCallback).onDestroyActionMode(mode)
        val host = second as DelegateImpl
        if (host.actionModePopup != null) {
            host.window.decorView.removeCallbacks(host.showActionModePopup)
        }
        if (host.actionModeView != null) {
            host.fadeAnimation?.cancel()
            val animator = ViewAccess.animate(host.actionModeView)
            animator.alpha(0.0f)
            host.fadeAnimation = animator
            animator.setListener(FadeOutListener(this, 2))
        }
        (host.appCompatCallback as CompatCallbackHost?)?.onSupportActionModeFinished(host.actionMode)
        host.actionMode = null
        InsetsAccess.requestApplyInsets(host.subDecor)
        host.refreshBackCallback()
    }

    /**
     * Pure delegation to the wrapped callback in first.
     */
    override fun onActionItemClicked(mode: ActionModeBase, item: MenuItem): Boolean {
        return (first as ModeCallback).onActionItemClicked(mode, item)
    }

    override fun bindTo(statement: ProgramStatement) {
        // The argument array may be null; it is passed on as is.
        ArgumentBinder.bind(statement, second as Array<Any?>?)
    }

    /**
     * Builds a new network reader on each call and wraps it with the context from first.
     */
    override fun createDataSource(): DataReader {
        val reader = (second as NetworkSourceFactory).createDataSource()
        val context = first as Context
        return ContextualDataReader(context, reader)
    }

    /**
     * Code 2 marks the load as canceled; the event is dropped when its period cannot be resolved.
     */
    override fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(LoadEventTask(this, pair, loadInfo, loadData, 2))
        }
    }

    override fun completed(result: Bundle?, error: RequestException?) {
        // Forwards the result or error to the handler together with the stored request, unchanged.
        val handler = first as TokenHandler
        val request = second as LoginRequest
        handler.handleTokenResult(request, result, error)
    }

    /**
     * FormatEventTask with code 0, against 1 for onDownstreamFormatChanged.
     */
    override fun onUpstreamDiscarded(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
        val pair = resolveEventParameters(windowIndex, periodId)
        if (pair != null) {
            (second as SourceList).eventHandler.post(FormatEventTask(this, pair, loadData, 0))
        }
    }

    override fun getCueReplacementBehavior(): Int {
        return 1
    }

    /**
     * Resolves a file name to the app's database path, leaving ":memory:" as is, then calls
     * DeferredOpen while holding the DatabaseLock's thread lock and, when the lock has one, its
     * file lock. A failure to take the file lock is passed to LockErrorHandler.
     */
    override fun open(fileName: String): Connection {
        var path = fileName
        val manager = second as RoomConnectionManager
        if (path != ":memory:") {
            path = manager.configuration.context.getDatabasePath(path).absolutePath
        }
        val lock = DatabaseLock(path, !manager.a && !manager.b && path != ":memory:")
        val onLocked = DeferredOpen(manager, 0, this, path)
        val onLockError = LockErrorHandler(path, 0)
        val threadLock: ReentrantLock = lock.threadLock
        // Taken before the file lock and released last by the outer finally, so threads in this
        // process wait here before contending for the file.
        threadLock.lock()
        val fileLock: FileLockHandle? = lock.fileLock
        try {
            try {
                fileLock?.lock()
            } catch (e: Throwable) {
                onLockError.invoke(e)
                // the error callback is expected to throw
                throw NullPointerException()
            }
            val connection: Any?
            try {
                connection = onLocked.invoke()
            } finally {
                // Runs whether or not the open succeeded: the handle's channel is closed and set
                // to null, and the null is set even when close throws.
                if (fileLock != null) {
                    val channel = fileLock.channel
                    if (channel != null) {
                        try {
                            channel.close()
                        } finally {
                            fileLock.channel = null
                        }
                    }
                }
            }
            return connection as Connection
        } finally {
            threadLock.unlock()
        }
    }

    /**
     * Resets the ByteCursor in second to the empty array with size 0, so no bytes peeked before
     * the seek remain in it.
     */
    override fun onSeekFinished() {
        val empty = CommonUtil.EMPTY_BYTES
        val buffer = second as ByteCursor
        buffer.resetData(empty.size, empty)
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, stream: ReaderInputStream): Any {
        // Parses with the ContentParser in first; when second holds a non-empty key list the
        // result is manifest.copy(keys), while a null or empty list returns the manifest as
        // parsed.
        val manifest = (first as ContentParser).parse(uri, stream) as FilterableManifest
        val keys = second as List<*>?
        return if (keys != null && !keys.isEmpty()) manifest.copy(keys) as FilterableManifest else manifest
    }

    override fun toString(): String {
        return when (tag) {
            // Only tag 26 gets a custom form showing the request URL; every other tag uses the
            // default Object form.
            26 -> "HttpStatement[" + (first as HttpRequestBuilder).url + "]"
            else -> super.toString()
        }
    }

    /**
     * Completes the response's Job, cancels the raw body channel while ignoring any error from
     * that, then waits for the job to finish, which includes its children. The response's context
     * must hold a CompletableJob, or the !! or the cast throws.
     */
    @OptIn(io.ktor.utils.io.InternalAPI::class)
    suspend fun cleanup(response: HttpResponse) {
        val job = response.coroutineContext[Job]!! as CompletableJob
        job.complete()
        try {
            response.rawContent.cancel()
        } catch (e: Throwable) {
            // ignored
        }
        job.join()
    }

    override fun getArgCount(): Int {
        val args = second as Array<Any?>?
        if (args != null) {
            return args.size
        }
        return 0
    }

    override fun getSql(): String {
        return first as String
    }

    /**
     * Drops both references; tag is kept, but methods that cast the slots to non-null types then
     * throw.
     */
    fun release() {
        first = null
        second = null
    }

    /**
     * Writes schemeIdUri, a 0 byte, value (empty when null), a 0 byte, durationMs and id as 8-byte
     * big-endian longs, then messageData. writeBytes keeps only the low byte of each char.
     * Example: schemeIdUri "a", null value and 3 data bytes give 1+1+0+1+8+8+3 = 22 bytes.
     */
    fun encode(event: EmsgEvent): ByteArray {
        val stream = first as ByteArrayOutputStream
        // Clears the stream shared across calls so each result holds only this event.
        stream.reset()
        val output = second as DataOutputStream
        try {
            output.writeBytes(event.schemeIdUri)
            output.writeByte(0)
            val value = event.value
            output.writeBytes(value ?: "")
            output.writeByte(0)
            output.writeLong(event.durationMs)
            output.writeLong(event.id)
            output.write(event.messageData)
            output.flush()
            return stream.toByteArray()
        } catch (e: IOException) {
            // IOException is rethrown unchecked, so callers need not declare it.
            throw RuntimeException(e)
        }
    }

    /**
     * Leaves both slots null.
     */
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
    }

    /**
     * Takes second before first; the flag is not stored.
     */
    constructor(second: Any?, tag: Int, first: Any?, flag: Boolean) {
        this.tag = tag
        this.second = second
        this.first = first
    }

    /**
     * args may be null, in which case getArgCount returns 0 and bindTo passes null on.
     */
    constructor(query: String, args: Array<Any?>?) {
        this.tag = 5
        this.first = query
        this.second = args
    }

    constructor(builder: HttpRequestBuilder, client: HttpClient) {
        this.tag = 26
        this.first = builder
        this.second = client
    }

    /**
     * The set compares by identity, so equal but distinct objects are kept as separate entries.
     */
    constructor(database: WorkDatabase_Impl) {
        this.tag = 2
        this.first = database
        this.second = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
    }

    /**
     * Pairs the request with the continuation that onResponse or onFailure resumes.
     */
    constructor(requestData: HttpRequestData, continuation: CancellableContinuation<*>) {
        this.tag = 15
        this.first = requestData
        this.second = continuation
    }

    /**
     * The real driver goes in first and the manager in second, the reverse of the parameter order.
     */
    constructor(manager: RoomConnectionManager, actual: Driver) {
        this.tag = 1
        this.second = manager
        this.first = actual
    }

    /**
     * Only first is set; second stays null.
     */
    constructor(context: Context) {
        this.tag = 24
        this.first = context
    }

    constructor(adjuster: ClockAdjuster) {
        this.tag = 22
        this.first = adjuster
        // A fresh cursor serves as the peek buffer that searchForTimestamp and onSeekFinished
        // reset.
        this.second = ByteCursor()
    }

    constructor(tag: Int) {
        this.tag = tag
        // 19 prepares the cursor and CSS parser used by parse, 28 the stream pair used by encode,
        // 25 a lock and insertion-ordered map, and any other tag an empty HashMap, as snapshot
        // expects.
        when (tag) {
            19 -> {
                first = ByteCursor()
                second = CssParser()
            }
            25 -> {
                first = ReentrantLock()
                second = LinkedHashMap<Any?, Any?>()
            }
            28 -> {
                val stream = ByteArrayOutputStream(512)
                first = stream
                second = DataOutputStream(stream)
            }
            else -> first = HashMap<Any?, Any?>()
        }
    }

    constructor(context: Context, factory: NetworkSourceFactory) {
        this.tag = 16
        // Stores the application context, not the context passed in.
        this.first = context.applicationContext
        this.second = factory
    }

    constructor(source: ContentSource, repository: GlyphRepository, checker: PaintGlyphChecker) {
        this.tag = 29
        this.first = source
        // The source goes in first and the glyph checker used by hasGlyph in second; the
        // repository is not stored.
        this.second = checker
    }

    constructor(channel: ByteReadChannel, job: Job) {
        this.tag = 10
        this.first = channel
        this.second = job
    }

    constructor(cryptoInfo: MediaCodec.CryptoInfo) {
        this.tag = 18
        this.first = cryptoInfo
        // Pairs the given CryptoInfo with a new pattern of 0 and 0.
        this.second = MediaCodec.CryptoInfo.Pattern(0, 0)
    }

    constructor(cardView: CardView) {
        this.tag = 27
        // Only second is set, as setShadowPadding needs only the card.
        this.second = cardView
    }

    constructor(extractor: TransportExtractor) {
        this.tag = 23
        this.second = extractor
        // A 4-byte reader, matching the entry size consume reads into it.
        this.first = BitReader(ByteArray(4), 4)
    }

    constructor(loader: ExtensionConstructorLoader) {
        this.tag = 11
        this.first = loader
        // Starts false, so the first createExtractor call asks the loader.
        this.second = AtomicBoolean(false)
    }

    companion object {
        /**
         * Handles a delete key pressed with no modifiers while the cursor is collapsed: if the
         * cursor touches a MarkedSpan on the side being deleted, or is strictly inside one, the
         * whole span's text is deleted and true is returned so the key is consumed; otherwise
         * false. Example: a span over 3..5 with the cursor at 5 and backspace deletes 3..5, while
         * the cursor at 3 with backspace deletes nothing here.
         */
        @JvmStatic
        fun deleteSpanOnKey(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // A selection with no cursor (-1) or a non-empty range is left to normal key
                // handling.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, MarkedSpan::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                // Only the first span in getSpans order that matches is deleted.
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }
}
