/*
 * Checks that the severity set through the SDK's setLoggingSeverity applies to the shared
 * CompositeLoggers writer, which forwards each message that passes to its installed LogWriters.
 * The writer is shared, so the test installs a recorder and restore puts the saved level and
 * loggers back after each test.
 */
package app.logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.solnovia.sdk.XpointSdk

class CompositeLoggerTest {

    private object Probe : TaggedLogger()

    private val writer = CompositeLoggers.writer
    /**
     * Saved when the test instance is built, before the test replaces them.
     */
    private val savedLevel = writer.minLevel.get()
    private val savedLoggers = writer.loggers.get()

    @After
    fun restore() {
        writer.minLevel.set(savedLevel)
        writer.loggers.set(savedLoggers)
    }

    @Test
    fun loggingSeverityChangesWhatTaggedLoggersEmit() {
        val seen = mutableListOf<String>()
        writer.loggers.set(listOf(object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                seen += "$tag $message"
            }
        }))

        XpointSdk.setLoggingSeverity(Severity.Error)
        // With the minimum at Error, the warning is dropped and the error passes.
        Probe.logger.w("dropped")
        Probe.logger.e("kept")
        XpointSdk.setLoggingSeverity(Severity.Debug)
        // Lowering the minimum to Debug lets a debug message through, here reached via
        // getLogger().
        Probe.getLogger().d("kept too")

        // The tag is the outer class name.
        assertEquals(listOf("app.logging.CompositeLoggerTest kept", "app.logging.CompositeLoggerTest kept too"), seen)
    }
}
