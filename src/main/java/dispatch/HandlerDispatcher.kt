package dispatch

typealias HandlerDispatcher = kotlinx.coroutines.CoroutineDispatcher
