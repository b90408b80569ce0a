package driver

/**
 * An open database connection, as a [Driver] returns it.
 */
interface Connection
