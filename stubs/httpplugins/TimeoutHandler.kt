// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class TimeoutHandler(val requestTimeoutMillis: Any?, val connectTimeoutMillis: Any?, val socketTimeoutMillis: Any?, val continuation: Continuation<*>?)
