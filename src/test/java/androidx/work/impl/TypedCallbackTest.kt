/*
 * Tests TypedCallback, which wraps a target and an integer code and acts as a success callback, a
 * report saver, a cue collector, a time-to-sample mapper or a rich content committer. Each test
 * builds one around a fake or real target under Robolectric and checks what reaches that target.
 */
package androidx.work.impl

import android.content.ClipDescription
import android.net.Uri
import android.view.ContentInfo
import android.view.inputmethod.InputContentInfo
import androidx.room.ValueHolder
import cue.TimedItem
import cue.TimedItemCollector
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stream.SampleTable
import support.FileStore
import tasks.SuccessHandler
import widget.InputView

@RunWith(RobolectricTestRunner::class)
class TypedCallbackTest {
    @Test
    fun forwardsSuccess() {
        val got = ArrayList<Any?>()
        // Code 19 passes the success value straight to the handler.
        TypedCallback(SuccessHandler { got += it }, 19).onSuccess("x")
        assertEquals(listOf<Any?>("x"), got)
    }

    @Test
    fun savesCompleteErrorReportsWhenEnabled() {
        // Reports go into a fresh temp directory, set on the shared FileStore.
        FileStore.directory = Files.createTempDirectory("reports").toFile()
        // Only an enabled report with type, details and timestamp is saved, named after its
        // timestamp; a missing details field or a false flag writes nothing.
        TypedCallback("{\"type\":\"crash\",\"details\":\"d\",\"timestamp\":1}", 0).onResult(true)
        TypedCallback("{\"type\":\"crash\",\"timestamp\":2}", 0).onResult(true)
        TypedCallback("{\"type\":\"crash\",\"details\":\"d\",\"timestamp\":3}", 0).onResult(false)
        assertEquals(listOf("report_1.json"), FileStore.directory.list()!!.toList())
    }

    @Test
    fun collectsCuesAndOutputsThoseFromTheStart() {
        // Items that start before outputStartTime 100 are collected but not output.
        val collector = TimedItemCollector().apply { outputStartTime = 100 }
        TypedCallback(collector, 13).accept(TimedItem(150, listOf("a"), 10))
        TypedCallback(collector, 13).accept(TimedItem(50, listOf("b"), 10))
        // Entries keep their arrival order; only the item at 150 is output.
        assertEquals(listOf(150L, 50L), collector.entries.map { it.startTime })
        assertEquals(listOf(150L), collector.output.map { it.startTime })
    }

    @Test
    fun timeToSampleIndex() {
        // At 48000 samples per second, 1.5 s maps to sample 72000, which is held at the last index
        // 49999 of the 50000 samples; time 0 maps to 0.
        val mapper = TypedCallback(SampleTable(48000, 50000), 0)
        assertEquals(49999L, mapper.positionForTime(1_500_000))
        assertEquals(0L, mapper.positionForTime(0))
    }

    @Test
    fun commitsRichContentAsAClip() {
        val view = InputView(RuntimeEnvironment.getApplication())
        val uri = Uri.parse("content://a/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        // Flag 0 commits the content as a clip with source 2, the URI as its first item and the
        // description label kept.
        assertTrue(TypedCallback(view, 0).commitInputContent(ValueHolder(input.ContentInfo(uri, description, null)), 0, null))
        val content = view.received.single() as ContentInfo
        assertEquals(2, content.source)
        assertEquals(uri, content.clip.getItemAt(0).uri)
        assertEquals("image", content.clip.description.label)
    }

    @Test
    fun preparedContentCarriesItsPlatformInfo() {
        val view = InputView(RuntimeEnvironment.getApplication())
        val uri = Uri.parse("content://a/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        // Flag 1 also puts the platform InputContentInfo under the extras key, carrying the same
        // content URI.
        assertTrue(TypedCallback(view, 0).commitInputContent(ValueHolder(input.ContentInfo(uri, description, null)), 1, null))
        val extras = (view.received.single() as ContentInfo).extras!!
        val info = extras.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo::class.java)
        assertEquals(uri, info!!.contentUri)
    }
}
