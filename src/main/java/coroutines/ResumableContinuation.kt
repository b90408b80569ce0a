package coroutines

typealias ResumableContinuation<T> = jobs.ResumableContinuation<T>
