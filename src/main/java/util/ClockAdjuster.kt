package util

/**
 * Turns stream clock ticks (90 kHz) into microseconds.
 */
open class ClockAdjuster {
    open fun adjustTimestamp(ticks: Long): Long = ticks * 1_000_000 / 90_000
}
