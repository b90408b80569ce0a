package sqlite

// Builds a database open helper from its configuration.
fun interface OpenHelperFactory {
    fun create(config: OpenHelperConfig): OpenHelper
}
