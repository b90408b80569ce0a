// Stand-in for androidx.work.impl.WorkDatabase (AAR-only): work statuses by id, when all work was last cancelled, and its open helper.
package androidx.work.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.UUID
import sqlite.OpenHelper
import sqlite.OpenHelperConfig

open class WorkDatabase {
    var lastCancelAllTimeMillis: Long = 0L

    @JvmField val statuses: MutableMap<UUID, Any?> = LinkedHashMap()

    companion object {
        // Opens the named database, or an in-memory one when the configuration names none.
        fun createOpenHelper(context: Context, config: OpenHelperConfig): OpenHelper = object : OpenHelper {
            override fun getDatabase(): Any =
                config.name?.let { context.openOrCreateDatabase(it, Context.MODE_PRIVATE, null) }
                    ?: SQLiteDatabase.create(null)
        }
    }
}
