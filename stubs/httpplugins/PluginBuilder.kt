// Stand-in for the HTTP client's plugin builder: keeps its config and each (hook, handler) in order.
package httpplugins

class PluginBuilder(val client: Client, val pluginConfig: Any?) {
    class Client {
        val receivePipeline = Pipeline()
    }

    class Pipeline {
        val interceptors = mutableListOf<Pair<Any?, Any?>>()

        fun intercept(phase: Any?, interceptor: Any?) {
            interceptors.add(phase to interceptor)
        }
    }

    val handlers = mutableListOf<Pair<Any?, Any?>>()

    fun on(hook: Any?, handler: Any?) {
        handlers.add(hook to handler)
    }
}
