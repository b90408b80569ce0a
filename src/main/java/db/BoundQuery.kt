package db

/**
 * A SQL text with typed argument slots. Slot 0 of each array is unused, since SQLite parameter
 * indexes start at 1. Binding types: 1 null, 2 long, 3 double, 4 text, 5 blob.
 */
class BoundQuery(@JvmField var sql: String, val argCount: Int) {

    @JvmField
    val bindingTypes = IntArray(argCount + 1)

    @JvmField
    val longBindings = LongArray(argCount + 1)

    @JvmField
    val doubleBindings = DoubleArray(argCount + 1)

    @JvmField
    val stringBindings = arrayOfNulls<String>(argCount + 1)

    @JvmField
    val blobBindings = arrayOfNulls<ByteArray>(argCount + 1)
}
