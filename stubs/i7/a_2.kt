// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package i7

import kotlin.coroutines.Continuation

class a_2(val value: Any?, val continuation: Continuation<*>?, val kind: Int) {
    constructor(kind: Int, continuation: Continuation<*>?) : this(null, continuation, kind)
}
