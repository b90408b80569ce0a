/*
 * Exercises SelectorFunction, whose behaviour is picked by an integer code given with its captured
 * value. Code 3 binds query arguments, 7 drops a map key, 10 and 11 render collection elements and
 * type projections, and 22 and 23 drain bytes and append strings. Code 24 logs, 25 reads file
 * lines, 26 formats a lifetime and 9 stores state. Codes 18 to 21 drive jobs and handles, while
 * 13, 14 and 99 build serial descriptors. Each test builds the function with a target and a code,
 * invokes it, then checks the returned value or the side effect.
 */
package androidx.room

import androidx.sqlite.SQLiteStatement
import app.logging.CompositeLoggers
import app.strings.StringDecoder
import app.strings.StringTable
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import com.sun.management.UnixOperatingSystemMXBean
import core.FileLoader
import core.TimedEntry
import db.BoundQuery
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream
import java.lang.management.ManagementFactory
import java.nio.file.Files
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.io.Buffer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import okio.Path.Companion.toOkioPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.sdk.StateStore

class SelectorFunctionTest {
    @Test
    fun bindsArgumentsByTypeCodeThroughTheWrapper() {
        // Binding type codes are set per 1-based index: as the expected calls show, 2 binds the
        // long, 4 the string and 1 a null.
        val query = BoundQuery("SELECT ?", 3)
        query.bindingTypes[1] = 2
        query.bindingTypes[2] = 4
        query.bindingTypes[3] = 1
        query.longBindings[1] = 7
        query.stringBindings[2] = "x"
        val calls = ArrayList<String>()
        val statement = object : SQLiteStatement {
            override fun bindNull(index: Int) { calls += "null $index" }
            override fun bindLong(index: Int, value: Long) { calls += "long $index $value" }
            override fun bindDouble(index: Int, value: Double) { calls += "double $index" }
            override fun bindText(index: Int, value: String) { calls += "text $index $value" }
            override fun bindBlob(index: Int, value: ByteArray) { calls += "blob $index" }
        }
        // The selector becomes the binding function of a RoomRawQuery; invoking it must bind
        // indexes 1 to 3 in order.
        RoomRawQuery("SELECT ?", SelectorFunction(query, 3)).bindingFunction.invoke(statement)
        assertEquals(listOf("long 1 7", "text 2 x", "null 3"), calls)
    }

    @Test
    fun mapWithoutKeyLeavesInputUnchanged() {
        val input = mapOf("a" to 1, "b" to 2)
        // Code 7 returns a map without key "a"; the size check shows the original two-entry map is
        // left as it was.
        assertEquals(mapOf("b" to 2), SelectorFunction("a", 7).invoke(input))
        assertEquals(2, input.size)
    }

    @Test
    fun elementAndProjectionText() {
        // asReversed gives a list view; code 10 prints it as "(this Collection)" when it meets
        // itself and prints other elements as text.
        val list = listOf(1).asReversed()
        assertEquals("(this Collection)", SelectorFunction(list, 10).invoke(list))
        assertEquals("5", SelectorFunction(list, 10).invoke(5))
        // Code 11 renders a star projection as "*" and a contravariant one as "in" followed by the
        // Java class name.
        assertEquals("*", SelectorFunction(null, 11).invoke(KTypeProjection.STAR))
        assertEquals("in java.lang.String", SelectorFunction(null, 11).invoke(KTypeProjection.contravariant(typeOf<String>())))
    }

    @Test
    fun drainsBytesAndAppendsStrings() {
        val got = ArrayList<Byte>()
        val source = Buffer().apply { writeByte(1); writeByte(2); writeByte(3) }
        // Code 22 passes each byte of the buffer to the lambda in order and returns true.
        assertEquals(true, SelectorFunction({ b: Byte -> got.add(b) }, 22).invoke(source))
        assertEquals(listOf<Byte>(1, 2, 3), got)
        val strings = ArrayList<String>()
        // Code 23 appends the argument to the captured list.
        SelectorFunction(strings, 23).invoke("s")
        assertEquals(listOf("s"), strings)
    }

    @Test
    fun logsProcessLineAtDebugAndRejectsNull() {
        val records = ArrayList<Pair<Severity, String>>()
        // Swaps the composite logger list for a single recording writer; finally puts the previous
        // list back so later tests keep their loggers.
        val previous = CompositeLoggers.writer.loggers.reference.getAndSet(listOf(object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                records += severity to message
            }
        }))
        try {
            SelectorFunction(null, 24).invoke("abc")
            // The expected record is at Debug level: a prefix from StringDecoder followed by the
            // argument.
            assertEquals(listOf(Severity.Debug to StringDecoder.decode(-18394467690108L, StringTable.strings) + "abc"), records)
            // A null argument fails with IOException instead of logging.
            assertTrue(runCatching { SelectorFunction(null, 24).invoke(null) }.exceptionOrNull() is IOException)
        } finally {
            CompositeLoggers.writer.loggers.reference.set(previous)
        }
    }

    @Test
    fun readsStoredLinesOrReportsMissingFile() {
        val dir = Files.createTempDirectory("lines")
        dir.resolve("a.txt").toFile().writeText("x\ny")
        val loader = FileLoader(FileLoader.Storage(dir.toOkioPath()))
        // Code 25 returns a sequence of the file's lines, split at the newline.
        assertEquals(listOf("x", "y"), (SelectorFunction(loader, 25).invoke("a.txt") as Sequence<*>).toList())
        // Each file read to its end is closed
        val os = ManagementFactory.getOperatingSystemMXBean() as UnixOperatingSystemMXBean
        // The margin of ten leaves room for unrelated descriptors opened meanwhile, yet it still
        // catches twenty leaked readers.
        val open = os.openFileDescriptorCount
        repeat(20) { (SelectorFunction(loader, 25).invoke("a.txt") as Sequence<*>).toList() }
        assertTrue(os.openFileDescriptorCount < open + 10)
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // stdout is redirected to capture the failure line, and finally restores it even if invoke
        // throws.
        System.setOut(PrintStream(out))
        val missing = try { SelectorFunction(loader, 25).invoke("missing.txt") as Sequence<*> } finally { System.setOut(stdout) }
        assertEquals("Failure opening missing.txt", out.toString().trim())
        // A missing file prints the failure message and yields an empty sequence, not an
        // exception.
        assertEquals(0, missing.count())
    }

    @Test
    fun remainingLifetimeAndStateMap() {
        // An expiry 5500 ms ahead prints 5, so the remaining time is shown in whole seconds with
        // the fraction dropped, which leaves slack for the time the call takes.
        assertEquals("k: 5", SelectorFunction(null, 26).invoke(TimedEntry("k", System.currentTimeMillis() + 5500)))
        val store = StateStore()
        // Code 9 puts the map into the store's state.
        SelectorFunction(store, 9).invoke(mapOf("a" to 1))
        assertEquals(mapOf<Any?, Any?>("a" to 1), store.state)
    }

    @Test
    fun engineJobEndCompletesOrCancelsTheRequest() {
        val completed = Job()
        // Code 19 with a null cause completes the job normally.
        SelectorFunction(completed, 19).invoke(null)
        assertTrue(completed.isCompleted && !completed.isCancelled)
        val failed = Job()
        var reason: Throwable? = null
        failed.invokeOnCompletion { reason = it }
        val cause = IOException()
        // A non-null cause cancels the job with a CancellationException that carries the message
        // "Engine failed" and the original exception as its cause.
        SelectorFunction(failed, 19).invoke(cause)
        assertTrue(failed.isCancelled)
        assertTrue(reason is CancellationException)
        assertEquals("Engine failed", reason!!.message)
        assertEquals(cause, reason!!.cause)
    }

    @Test
    fun jobGlueDisposesCompletesAndCancels() {
        var disposed = false
        // On a null argument, code 20 disposes the handle, 18 completes the job and 21 cancels it.
        SelectorFunction(DisposableHandle { disposed = true }, 20).invoke(null)
        assertTrue(disposed)
        val job = Job()
        SelectorFunction(job, 18).invoke(null)
        assertTrue(job.isCompleted)
        val other = Job()
        SelectorFunction(other, 21).invoke(null)
        assertTrue(other.isCancelled)
    }

    @Test
    fun descriptorGlue() {
        // Inside the builder, code 99 adds the polymorphic serializer's elements "type" and
        // "value"; the value element's descriptor is named Polymorphic<Any>.
        val d = buildClassSerialDescriptor("X") { SelectorFunction(PolymorphicSerializer(Any::class), 99).invoke(this) }
        assertEquals(listOf("type", "value"), d.elementNames.toList())
        assertEquals("kotlinx.serialization.Polymorphic<Any>", d.getElementDescriptor(1).serialName)
        // Code 13 formats element 0 of a descriptor as its name plus the serial name of its type.
        assertEquals("type: kotlin.String", SelectorFunction(d, 13).invoke(0))
        // Code 14 copies the pair serializer's elements "first" and "second" into the builder and
        // keeps them required.
        val copy = buildClassSerialDescriptor("Y") { SelectorFunction(PairSerializer(String.serializer(), String.serializer()), 14).invoke(this) }
        assertEquals(listOf("first", "second"), copy.elementNames.toList())
        assertFalse(copy.isElementOptional(0))
    }
}
