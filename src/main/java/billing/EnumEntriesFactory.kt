package billing

import java.lang.reflect.Method

object EnumEntriesFactory {
    // Calls method on target (an instance of cls); null when the call fails.
    fun invokeMethod(cls: Class<*>, method: Method, target: Any?, vararg args: Any?): Any? = try {
        method.invoke(cls.cast(target), *args)
    } catch (e: Exception) {
        null
    }
}
