package billing

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

// Backs a store listener proxy: any listener call runs onResponse; Object methods act on the proxy.
class ListenerProxyHandler(val wrapper: Any, private val onResponse: Runnable) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "equals" -> proxy === args?.get(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "ListenerProxy@" + Integer.toHexString(System.identityHashCode(proxy))
        else -> {
            onResponse.run()
            null
        }
    }
}
