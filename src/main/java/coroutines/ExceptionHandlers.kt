package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

object ExceptionHandlers {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    fun handle(error: Throwable, context: CoroutineContext) {
        handleCoroutineException(context, error)
    }
}
