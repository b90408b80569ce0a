// Stand-in for an HTTP-client plugin handler: keeps its arguments.
package o7

import kotlin.coroutines.Continuation

class s_2(val expectSuccess: Boolean, val continuation: Continuation<*>?)
