// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package httpplugins

import java.nio.charset.Charset
import kotlin.coroutines.Continuation

class ResponseCharsetHandler(val fallbackCharset: Charset, val continuation: Continuation<*>?)
