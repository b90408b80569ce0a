// Stand-in for the HTTP client's logger call: counts its calls.
package o7

class o_2 {
    fun c() {
        calls++
    }

    companion object {
        @JvmStatic
        var calls: Int = 0

        @JvmStatic
        fun a(): o_2 = o_2()
    }
}
