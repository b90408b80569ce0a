/*
 * Exercises TaggedAdapter in its service roles: opening database connections with a lock file,
 * binding SQL arguments, sending a stored HTTP request, caching glyph checks, routing data
 * sources, filtering manifests and passing login results on. A temporary directory backs both the
 * Context, whose getDatabasePath resolves names inside it, and the fake Driver, whose connections
 * record the path they were opened with and whether the path plus .lck existed at that moment.
 * Each test builds its own adapter and checks what reaches these fakes.
 */
package app.core.bridge

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Bundle
import androidx.room.RoomConnectionManager
import datasource.ContextualDataReader
import datasource.DataReader
import datasource.ReaderInputStream
import driver.Connection
import driver.Driver
import emoji.GlyphEntry
import emoji.PaintGlyphChecker
import emojimeta.GlyphRepository
import exceptions.RequestException
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import loading.ContentParser
import login.LoginRequest
import login.TokenHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import source.ContentSource
import sqlite.ProgramStatement
import upstream.NetworkSourceFactory

class TaggedAdapterServicesTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own
     * directory.
     */
    private val dir: File = Files.createTempDirectory("ta").toFile()

    /**
     * The base context is null, so any Context call other than these two overrides would reach
     * that null base.
     */
    private val context = object : ContextWrapper(null) {
        override fun getDatabasePath(name: String) = File(dir, name)

        override fun getApplicationContext(): Context = this
    }

    private class OpenedConnection(val path: String, val lockExisted: Boolean) : Connection

    private val driver = object : Driver {
        // The lock file check runs at open time, so the result shows whether the adapter created
        // the lock before calling the driver.
        override fun open(fileName: String): Connection = OpenedConnection(fileName, File("$fileName.lck").exists())
    }

    @Test
    fun openTakesFileLockForNamedDatabaseOnly() {
        // A named database resolves through the context to an absolute path in dir, and its lock
        // file already exists when the driver opens it.
        val named = TaggedAdapter(RoomConnectionManager(false, false, RoomConnectionManager.Configuration(context)), driver).open("t.db") as OpenedConnection
        assertEquals(File(dir, "t.db").absolutePath, named.path)
        assertTrue(named.lockExisted)
        // :memory: is passed through unresolved, and no lock file is made.
        val memory = TaggedAdapter(RoomConnectionManager(false, false, RoomConnectionManager.Configuration(context)), driver).open(":memory:") as OpenedConnection
        assertEquals(":memory:", memory.path)
        assertFalse(memory.lockExisted)
        // With the first RoomConnectionManager flag set to true, no lock file is made even for a
        // named database.
        val unlocked = TaggedAdapter(RoomConnectionManager(true, false, RoomConnectionManager.Configuration(context)), driver).open("u.db") as OpenedConnection
        assertFalse(unlocked.lockExisted)
    }

    @Test
    fun openFailsWhenLockFileCannotBeMade() {
        // A plain file named plain sits where the lock file's parent directory would have to be,
        // so the lock cannot be created; the error message must name the requested database.
        File(dir, "plain").writeText("")
        try {
            TaggedAdapter(RoomConnectionManager(false, false, RoomConnectionManager.Configuration(context)), driver).open("plain/x.db")
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("plain/x.db"))
        }
    }

    @Test
    fun queryBindsArgumentsByType() {
        val calls = ArrayList<String>()
        // Each bind call is logged with its index, so binding order and types can be compared as
        // strings.
        val statement = object : ProgramStatement {
            override fun bindNull(index: Int) { calls.add("null $index") }
            override fun bindLong(index: Int, value: Long) { calls.add("long $index $value") }
            override fun bindDouble(index: Int, value: Double) { calls.add("double $index $value") }
            override fun bindString(index: Int, value: String) { calls.add("string $index $value") }
            override fun bindBlob(index: Int, value: ByteArray) { calls.add("blob $index ${value.size}") }
        }
        val query = TaggedAdapter("SELECT ?,?,?", arrayOf<Any?>(1L, "x", null))
        assertEquals("SELECT ?,?,?", query.getSql())
        assertEquals(3, query.getArgCount())
        query.bindTo(statement)
        // Long goes to bindLong, String to bindString and null to bindNull, with indexes starting
        // at 1.
        assertEquals(listOf("long 1 1", "string 2 x", "null 3"), calls)
        calls.clear()
        TaggedAdapter("", arrayOf<Any?>(true, 1.5f, ByteArray(2))).bindTo(statement)
        // true binds as long 1, 1.5f widens to double, and a ByteArray binds as a blob, logged
        // here by its size.
        assertEquals(listOf("long 1 1", "double 2 1.5", "blob 3 2"), calls)
        // A null argument array counts as zero arguments.
        assertEquals(0, TaggedAdapter("", null).getArgCount())
        try {
            // A value of any other type is rejected with IllegalArgumentException.
            TaggedAdapter("", arrayOf<Any?>(Any())).bindTo(statement)
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun statementExecutesCopyOfRequest() {
        // The mock engine answers every request with body ok and the default 200 status.
        val client = HttpClient(MockEngine { respond("ok") })
        val builder = HttpRequestBuilder().apply { url("http://localhost/x") }
        val adapter = TaggedAdapter(builder, client)
        runBlocking {
            val response = adapter.execute()
            assertEquals(200, response.status.value)
            assertEquals("ok", response.bodyAsText())
        }
        // toString names the request URL held in the builder.
        assertEquals("HttpStatement[http://localhost/x]", adapter.toString())
    }

    @Test
    fun glyphCheckIsCached() {
        var asks = 0
        // The checker counts its calls and returns true only for that exact string.
        val checker = PaintGlyphChecker {
            asks++
            it == "\uD83D\uDE00"
        }
        val adapter = TaggedAdapter(ContentSource(), GlyphRepository(), checker)
        val entry = GlyphEntry(GlyphEntry.MetadataItem(ByteBuffer.allocate(8), 0))
        // Indexes 1 to 3 cover the two chars after a, so the checker sees just that pair; the
        // answer is stored in entry.glyphState as 2.
        assertTrue(adapter.hasGlyph("a\uD83D\uDE00", 1, 3, entry))
        assertEquals(2, entry.glyphState)
        // The second call reads glyphState and does not ask the checker again.
        assertTrue(adapter.hasGlyph("a\uD83D\uDE00", 1, 3, entry))
        assertEquals(1, asks)
    }

    @Test
    fun dataSourceWrapsNetworkReader() {
        val network = object : DataReader {
            override fun open(uri: Uri) = ByteArrayInputStream("net".toByteArray())
        }
        // The factory supplies the network reader, and the adapter wraps it, together with the
        // context, in a ContextualDataReader.
        val reader = TaggedAdapter(context, object : NetworkSourceFactory {
            override fun createDataSource() = network
        }).createDataSource() as ContextualDataReader
        assertSame(context, reader.context)
        assertSame(network, reader.network)
        val file = File(dir, "f.txt").apply { writeText("file") }
        // A file URI is read from disk, while an http URI goes to the network reader.
        assertEquals("file", reader.open(Uri.fromFile(file)).reader().readText())
        assertEquals("net", reader.open(Uri.parse("http://h/x")).reader().readText())
    }

    @Test
    fun manifestIsFilteredByKeys() {
        // Records the keys it was copied with, so the result shows what keys, if any, were
        // applied.
        class Manifest(val keys: List<*>) : FilterableManifest {
            override fun copy(streamKeys: List<*>) = Manifest(streamKeys)
        }
        val parser = object : ContentParser {
            override fun parse(uri: Uri, stream: ReaderInputStream) = Manifest(emptyList<Any>())
        }
        val uri = Uri.parse("http://h/m")
        val stream = ReaderInputStream(object : DataReader {
            override fun open(uri: Uri) = ByteArrayInputStream(ByteArray(0))
        }, uri)
        assertEquals(emptyList<Any>(), (TaggedAdapter(19, parser, emptyList<Any>()).parse(uri, stream) as Manifest).keys)
        // With an empty key list the manifest comes back with no keys; with [1] it is copied with
        // those keys.
        assertEquals(listOf(1), (TaggedAdapter(19, parser, listOf(1)).parse(uri, stream) as Manifest).keys)
    }

    @Test
    fun tokenResultGoesToHandlerAndReleaseClears() {
        val handler = TokenHandler()
        val request = LoginRequest()
        val error = RequestException("no")
        val adapter = TaggedAdapter(20, handler, request)
        // completed passes the stored request and the error to the handler; release then nulls
        // both references the adapter holds.
        adapter.completed(Bundle.EMPTY, error)
        assertSame(request, handler.lastRequest)
        assertSame(error, handler.lastError)
        adapter.release()
        assertNull(adapter.first)
        assertNull(adapter.second)
    }
}
