/*
 * Checks that SinkLogger appends each line, through LogFileManager, to a .log file named after the
 * current date in the manager's clock zone. LogFileManager holds shared state: storage directory,
 * scope, clock, flush interval, channel and current file name. setUp points it at a temporary
 * directory and an unconfined scope, and tearDown closes the channel and restores the saved
 * values; the tests change the clock zone to move between dates.
 */
package app.logging

import app.sync.LogFileManager
import app.sync.WallClock
import co.touchlab.kermit.Severity
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import okio.Path.Companion.toOkioPath
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SinkLoggerTest {

    private val dir = Files.createTempDirectory("logs").toFile()
    /**
     * Read before setUp changes them, in a fixed order that tearDown casts back by index.
     */
    private val saved = listOf(LogFileManager.storage.directory, LogFileManager.scope, LogFileManager.clock, LogFileManager.flushInterval)

    @Before
    fun setUp() {
        // Clears any channel or file name left by an earlier test, so the first log opens a new
        // file.
        LogFileManager.channel = null
        LogFileManager.currentFileName = null
        LogFileManager.storage.directory = dir.toOkioPath()
        // The writer runs inline, so each line is written when log returns.
        LogFileManager.scope = CoroutineScope(Dispatchers.Unconfined)
        // A long interval, so the test can show that flushing does not wait for it.
        LogFileManager.flushInterval = 60_000
    }

    @After
    fun tearDown() {
        LogFileManager.channel?.close()
        LogFileManager.channel = null
        LogFileManager.currentFileName = null
        LogFileManager.storage.directory = saved[0] as okio.Path
        LogFileManager.scope = saved[1] as CoroutineScope
        LogFileManager.clock = saved[2] as WallClock
        LogFileManager.flushInterval = saved[3] as Long
        dir.deleteRecursively()
    }

    /**
     * Names the file expected for today's date in zone.
     */
    private fun fileFor(zone: TimeZone) = File(dir, "${Clock.System.now().toLocalDateTime(zone).date}.log")

    @Test
    fun appendsLinesToTheDaysFile() {
        val zone = TimeZone.of("UTC+14")
        LogFileManager.clock = WallClock(zone)
        val sink = SinkLogger()

        // The message's own trailing newline is not doubled: the file holds exactly two lines.
        sink.log(Severity.Info, "first\n", "Tag", null)
        sink.log(Severity.Info, "second", "Tag", null)

        // The second line is flushed although the flush interval has not passed: nothing else
        // is queued.
        val lines = fileFor(zone).readLines()
        assertEquals(2, lines.size)
        // Each line ends with [tag] message after a prefix the test does not check.
        assertTrue(lines[0].endsWith(" [Tag] first"))
        assertTrue(lines[1].endsWith(" [Tag] second"))
    }

    @Test
    fun newDateOpensANewFileAndClosesTheOldChannel() {
        // 26 hours apart, so the two zones never share a date.
        val east = TimeZone.of("UTC+14")
        val west = TimeZone.of("UTC-12")
        val sink = SinkLogger()
        LogFileManager.clock = WallClock(east)
        sink.log(Severity.Info, "before", "Tag", null)
        // Kept so the test can check that the east date's channel gets closed.
        val oldChannel = LogFileManager.channel!!

        LogFileManager.clock = WallClock(west)
        sink.log(Severity.Info, "after", "Tag", null)

        // The zone change moves the date, so the manager closes the old channel and opens the west
        // file.
        assertTrue(oldChannel.isClosedForSend)
        assertEquals("${fileFor(west).name}", LogFileManager.currentFileName)
        assertTrue(fileFor(east).readText().contains("[Tag] before"))
        assertTrue(fileFor(west).readText().contains("[Tag] after"))
    }
}
