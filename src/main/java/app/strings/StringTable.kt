// Stand-in for the code's hidden-string tables: opaque markers that hold no text.
package app.strings

object StringTable {
    val strings = Any()
    val data = Any()
    val values = Any()
}
