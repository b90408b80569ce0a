// Stand-in for the library's timeout error thrown when a player release times out.
package androidx.fragment.app

class PlayerTimeoutException(message: String) : RuntimeException(message)
