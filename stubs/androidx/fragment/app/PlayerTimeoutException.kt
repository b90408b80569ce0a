// Stand-in for the library's timeout error thrown when a player release times out.
package androidx.fragment.app

class f0_2(message: String) : RuntimeException(message)
