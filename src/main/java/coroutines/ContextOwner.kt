package coroutines

import kotlin.coroutines.CoroutineContext

fun interface ContextOwner {
    fun context(): CoroutineContext
}
