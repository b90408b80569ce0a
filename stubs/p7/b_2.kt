// Stand-in for the HTTP client's plugin builder: keeps its config and each (hook, handler) in order.
package p7

class b_2(val a: Client, val b: Any?) {
    class Client {
        val g = Pipeline()
    }

    class Pipeline {
        val interceptors = mutableListOf<Pair<Any?, Any?>>()

        fun f(phase: Any?, interceptor: Any?) {
            interceptors.add(phase to interceptor)
        }
    }

    val handlers = mutableListOf<Pair<Any?, Any?>>()

    fun a(hook: Any?, handler: Any?) {
        handlers.add(hook to handler)
    }
}
