// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import kotlin.coroutines.Continuation

class d_2(val kind: Int, val continuation: Continuation<*>?)
