// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class ExpectSuccessHandler(val expectSuccess: Boolean, val continuation: Continuation<*>?)
