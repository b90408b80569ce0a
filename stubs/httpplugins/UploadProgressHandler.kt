// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class UploadProgressHandler(val kind: Int, val continuation: Continuation<*>?)
