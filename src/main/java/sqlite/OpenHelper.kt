package sqlite

import android.content.Context

// Opens the database named by its configuration.
class OpenHelper(val context: Context, val config: OpenHelperConfig)
