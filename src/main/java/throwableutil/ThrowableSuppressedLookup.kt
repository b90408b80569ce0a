/*
 * Looks up Throwable's public addSuppressed method that takes one Throwable, once, when the object
 * is first initialized. The field stays null if the runtime has no such method.
 */
package throwableutil

import java.lang.reflect.Method

object ThrowableSuppressedLookup {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.size == 1 &&
                method.parameterTypes[0] == Throwable::class.java
        }
        // Looked up, but the result is not kept
        methods.firstOrNull { method -> method.name == "getSuppressed" }
    }
}
