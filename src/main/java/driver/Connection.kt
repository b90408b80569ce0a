package driver

/**
 * An open database connection.
 */
interface Connection
