package sqlite

interface Query {
    fun getSql(): String

    fun getArgCount(): Int

    fun bindTo(statement: ProgramStatement)
}
