/*
 * Carries the first connect IOException as its cause and tracks the latest one.
 */
package app.wrapper

import java.io.IOException

class ConnectionFailure(@JvmField val firstConnectException: IOException) : RuntimeException(firstConnectException) {
    @JvmField
    var lastConnectException: IOException = firstConnectException
}
