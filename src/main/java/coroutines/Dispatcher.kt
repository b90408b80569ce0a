package coroutines

import kotlinx.coroutines.CoroutineDispatcher

typealias Dispatcher = CoroutineDispatcher
