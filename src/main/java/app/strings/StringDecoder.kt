package app.strings

/**
 * Stand-in, not a decoder: the app's hidden strings stay hidden. Returns a stable token made from
 * the id alone, the same for any table.
 */
object StringDecoder {
    fun decode(id: Long, table: Any?): String = "s$id"
}
