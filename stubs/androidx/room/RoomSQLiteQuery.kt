// Stand-in for androidx.room.RoomSQLiteQuery (AAR-only): arguments kept by one-based index and type.
package androidx.room

class RoomSQLiteQuery(@JvmField val argCount: Int) {
    @JvmField val bindingTypes = IntArray(argCount + 1)
    @JvmField val longBindings = LongArray(argCount + 1)
    @JvmField val doubleBindings = DoubleArray(argCount + 1)
    @JvmField val stringBindings = arrayOfNulls<String>(argCount + 1)
    @JvmField val blobBindings = arrayOfNulls<ByteArray>(argCount + 1)
}
