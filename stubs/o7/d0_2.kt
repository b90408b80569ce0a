// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import java.nio.charset.Charset
import kotlin.coroutines.Continuation

class d0_2(val fallbackCharset: Charset, val continuation: Continuation<*>?)
