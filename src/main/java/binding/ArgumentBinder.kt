package binding

import sqlite.ProgramStatement

object ArgumentBinder {
    /** Binds each argument at its 1-based index by its type. */
    fun bind(statement: ProgramStatement, args: Array<Any?>?) {
        if (args == null) {
            return
        }
        for (i in args.indices) {
            val index = i + 1
            when (val arg = args[i]) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, arg)
                is Float -> statement.bindDouble(index, arg.toDouble())
                is Double -> statement.bindDouble(index, arg)
                is Long -> statement.bindLong(index, arg)
                is Int -> statement.bindLong(index, arg.toLong())
                is Short -> statement.bindLong(index, arg.toLong())
                is Byte -> statement.bindLong(index, arg.toLong())
                is Boolean -> statement.bindLong(index, if (arg) 1 else 0)
                is String -> statement.bindString(index, arg)
                else -> throw IllegalArgumentException(
                    "Cannot bind $arg at index $index. Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                )
            }
        }
    }
}
