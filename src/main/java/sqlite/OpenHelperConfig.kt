package sqlite

// Configuration of a database open helper: the database name (null = in memory).
class OpenHelperConfig(val name: String?)
