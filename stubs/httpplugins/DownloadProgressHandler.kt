// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import kotlin.coroutines.Continuation

class DownloadProgressHandler(val kind: Int, val continuation: Continuation<*>?)
