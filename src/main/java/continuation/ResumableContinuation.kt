package continuation

typealias ResumableContinuation<T> = kotlinx.coroutines.CancellableContinuation<T>
