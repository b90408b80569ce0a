package app.sync

/**
 * Wall-clock milliseconds, passed wherever a () -> Long clock is taken.
 */
class SystemClock2 : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        val instance = SystemClock2()
    }
}
