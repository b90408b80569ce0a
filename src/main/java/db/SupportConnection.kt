package db

import driver.Connection

/**
 * A connection over a database that an open helper has already opened.
 */
class SupportConnection(@JvmField val db: Any) : Connection
