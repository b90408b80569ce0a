// Stand-in for Room's statement wrapper (AAR-only): forwards every bind to the wrapped statement.
package androidx.room

import androidx.sqlite.SQLiteStatement

class BindOnlySQLiteStatement(private val statement: SQLiteStatement) : SQLiteStatement {
    override fun bindNull(index: Int) = statement.bindNull(index)
    override fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)
    override fun bindDouble(index: Int, value: Double) = statement.bindDouble(index, value)
    override fun bindText(index: Int, value: String) = statement.bindText(index, value)
    override fun bindBlob(index: Int, value: ByteArray) = statement.bindBlob(index, value)
}
