package app.sync

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ClockMonitorTest {

    @Test
    fun wallClockJumpIsDetected() {
        val now = System.currentTimeMillis()
        ClockMonitor.isTimeUnchanged(now)
        assertTrue(ClockMonitor.isTimeUnchanged(now + 10))
        // The wall clock moved an hour while almost no monotonic time passed.
        assertFalse(ClockMonitor.isTimeUnchanged(now + 3_600_000))
    }
}
