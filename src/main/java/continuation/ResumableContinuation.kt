package continuation

typealias ResumableContinuation = kotlinx.coroutines.CancellableContinuation<Unit>
