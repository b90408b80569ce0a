package sqlite

/**
 * Opens and hands out the database it manages.
 */
interface OpenHelper {
    fun getDatabase(): Any
}
