// Stand-in for androidx.sqlite.SQLiteStatement (no jar resolves): the bind calls.
package androidx.sqlite

interface SQLiteStatement {
    fun bindNull(index: Int)
    fun bindLong(index: Int, value: Long)
    fun bindDouble(index: Int, value: Double)
    fun bindText(index: Int, value: String)
    fun bindBlob(index: Int, value: ByteArray)
}
