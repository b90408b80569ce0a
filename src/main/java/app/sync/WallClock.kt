package app.sync

import kotlinx.datetime.TimeZone

/**
 * Wall-clock milliseconds, passed wherever a () -> Long clock is taken, and the zone that local
 * dates are taken in.
 */
class WallClock(val zone: TimeZone = TimeZone.currentSystemDefault()) : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = invoke()

    companion object {
        val instance = WallClock()
    }
}
