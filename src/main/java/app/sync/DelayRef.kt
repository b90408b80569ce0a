/*
 * Suspends the caller without blocking its thread; cancellation ends the wait with
 * CancellationException.
 */
package app.sync

import kotlin.time.Duration

import kotlinx.coroutines.delay

// Reference to kotlinx.coroutines.delay(Duration).
internal object DelayRef : suspend (Duration) -> Unit {

    override suspend fun invoke(duration: Duration) {
        delay(duration)
    }
}
