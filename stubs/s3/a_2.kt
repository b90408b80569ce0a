// Stand-in for a library call whose result the code does not show: hands its argument back.
package s3

object a_2 {
    @JvmStatic
    fun h(value: Any?): Any? = value
}
