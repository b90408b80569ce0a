// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import kotlin.coroutines.Continuation

class t_2(val handlers: List<*>, val continuation: Continuation<*>?, val kind: Int)
