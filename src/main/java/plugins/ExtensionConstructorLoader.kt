package plugins

import java.lang.reflect.Constructor

/**
 * Finds an optional extension's constructor; throws ClassNotFoundException when it is absent.
 */
fun interface ExtensionConstructorLoader {
    @Throws(ReflectiveOperationException::class)
    fun createExtractor(): Constructor<*>?
}
