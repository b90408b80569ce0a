package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

object ExceptionHandlers {
    // The context's exception handler, or the uncaught-exception handlers when it has none.
    @OptIn(InternalCoroutinesApi::class)
    fun handle(t: Throwable, context: CoroutineContext) = handleCoroutineException(context, t)
}
