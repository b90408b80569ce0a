package coroutines

import kotlinx.coroutines.CancellableContinuation

typealias ResumableContinuation<T> = CancellableContinuation<T>
