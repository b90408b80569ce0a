// Stand-in for the HTTP client's logger call: counts its calls.
package httpplugins

class LoggerCall {
    fun log() {
        calls++
    }

    companion object {
        @JvmStatic
        var calls: Int = 0

        @JvmStatic
        fun create(): LoggerCall = LoggerCall()
    }
}
