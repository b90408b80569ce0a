// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import kotlin.coroutines.Continuation

class l_2(val first: Any?, val second: Any?, val third: Any?, val continuation: Continuation<*>?)
