// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class PluginHandler(val value: Any?, val continuation: Continuation<*>?, val kind: Int) {
    constructor(kind: Int, continuation: Continuation<*>?) : this(null, continuation, kind)
}
