// Stand-in for a class with one static value.
package wa

object f_2 {
    @JvmField
    val e = Any()
}
