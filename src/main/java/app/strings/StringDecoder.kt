// Stand-in for the code's hidden-string decoder: it decodes nothing and returns only a stable token made from the id.
package app.strings

/**
 * The same id gives the same token whatever table is passed, so strings registered through one
 * table and looked up through another (intent actions, extra names) still match.
 */
object StringDecoder {
    fun decode(id: Long, table: Any?): String = "s$id"
}
