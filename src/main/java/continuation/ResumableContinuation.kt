package continuation

typealias ResumableContinuation<T> = jobs.ResumableContinuation<T>
