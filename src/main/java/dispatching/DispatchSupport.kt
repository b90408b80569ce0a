package dispatching

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

object DispatchSupport {
    fun needsDispatch(dispatcher: CoroutineDispatcher, context: CoroutineContext): Boolean =
        dispatcher.isDispatchNeeded(context)

    fun dispatch(dispatcher: CoroutineDispatcher, context: CoroutineContext, block: Runnable) =
        dispatcher.dispatch(context, block)
}
