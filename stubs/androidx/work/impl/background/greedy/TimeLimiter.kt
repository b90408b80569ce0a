// Stand-in for the work library's time limiter: records each work it stops, with its reason.
package androidx.work.impl.background.greedy

import androidx.work.impl.StartStopToken

class TimeLimiter {
    val stopped = mutableListOf<Pair<StartStopToken, Int>>()

    companion object {
        // Stops the timed-out work (reason 3: timeout).
        @JvmStatic
        fun stopForTimeout(limiter: TimeLimiter, token: StartStopToken) {
            limiter.stopped.add(token to 3)
        }
    }
}
