// Stand-in for a class with one static value.
package holders

object StaticValue {
    @JvmField
    val value = Any()
}
