// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class ExceptionHandlerRunner(val handlers: List<*>, val continuation: Continuation<*>?, val kind: Int)
