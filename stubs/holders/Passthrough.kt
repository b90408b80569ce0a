// Stand-in for a library call whose result the code does not show: hands its argument back.
package holders

object Passthrough {
    @JvmStatic
    fun of(value: Any?): Any? = value
}
