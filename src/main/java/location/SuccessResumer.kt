package location

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation with the value a task succeeded with.
 */
class SuccessResumer(
    val continuation: CancellableContinuation<Any?>,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        continuation.resume(value)
    }
}
