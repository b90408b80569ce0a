package utils

import kotlinx.coroutines.CancellationException

/**
 * Runs [block]; when what it throws only wraps the real failure (a cancellation with a cause),
 * the cause is thrown instead.
 */
fun <T> runBlockingRespectCoroutineException(block: () -> T): T {
    try {
        return block()
    } catch (e: CancellationException) {
        throw e.cause ?: e
    }
}
