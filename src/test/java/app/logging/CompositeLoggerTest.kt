package app.logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import logging.CallbackLogWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.sdk.CheckResultUtils

// XpointSdkImpl.loggingCallback and XpointSdk.setLoggingSeverity don't compile yet; these tests
// make the same calls on CompositeLoggers.writer that those entry points make.
class CompositeLoggerTest {

    private object Probe : TaggedLogger()

    private val writer = CompositeLoggers.writer
    private val savedLevel = writer.minLevel.get()
    private val savedLoggers = writer.loggers.get()

    @After
    fun restore() {
        writer.minLevel.set(savedLevel)
        writer.loggers.set(savedLoggers)
    }

    @Test
    fun loggingCallbackGetsWarningsWithStackTraceButNoDebugLines() {
        val received = mutableListOf<String>()
        // What XpointSdkImpl.loggingCallback(Severity.Warn, callback) does.
        writer.minLevel.set(Severity.Warn)
        writer.loggers.set(listOf(CallbackLogWriter { received += it }))

        CheckResultUtils.logger.w("slow answer", IllegalStateException("timeout"))
        CheckResultUtils.logger.d("debug detail")

        assertEquals(1, received.size)
        assertTrue(received[0].startsWith("slow answer\njava.lang.IllegalStateException: timeout"))
    }

    @Test
    fun loggingSeverityChangesWhatTaggedLoggersEmit() {
        val seen = mutableListOf<String>()
        writer.loggers.set(listOf(object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                seen += "$tag $message"
            }
        }))

        // What XpointSdk.setLoggingSeverity(LogLevel.Error) does.
        writer.minLevel.set(Severity.Error)
        Probe.logger.w("dropped")
        Probe.logger.e("kept")
        writer.minLevel.set(Severity.Debug)
        Probe.getLogger().d("kept too")

        // The tag is the outer class name.
        assertEquals(listOf("app.logging.CompositeLoggerTest kept", "app.logging.CompositeLoggerTest kept too"), seen)
    }
}
