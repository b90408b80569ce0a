package jobs

import kotlinx.coroutines.CancellableContinuation

typealias ResumableContinuation<T> = CancellableContinuation<T>
