package driver

/**
 * Opens database connections by file name.
 */
interface Driver {
    fun open(fileName: String): Connection
}
