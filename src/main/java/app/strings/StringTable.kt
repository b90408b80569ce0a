package app.strings

// Stand-in for the hidden-string tables: opaque markers that hold no text.
object StringTable {
    val strings: Any = Any()
    val data: Any = Any()
    val values: Any = Any()
}
