package sqlite

/**
 * A SQL text with its arguments, bound onto a statement when it runs.
 */
interface Query {
    fun getSql(): String

    fun getArgCount(): Int

    fun bindTo(statement: ProgramStatement)
}
