package coroutines

typealias ResumableContinuation<T> = kotlinx.coroutines.CancellableContinuation<T>
