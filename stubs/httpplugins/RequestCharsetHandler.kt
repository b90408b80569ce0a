// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import java.nio.charset.Charset
import kotlin.coroutines.Continuation

class RequestCharsetHandler(val acceptCharset: String, val requestCharset: Charset, val continuation: Continuation<*>?)
