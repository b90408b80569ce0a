// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import java.nio.charset.Charset
import kotlin.coroutines.Continuation

class c0_2(val acceptCharset: String, val requestCharset: Charset, val continuation: Continuation<*>?)
