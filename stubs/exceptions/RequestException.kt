// Stand-in for the sign-in SDK's request error (AAR only).
package exceptions

open class RequestException(message: String? = null) : RuntimeException(message)
