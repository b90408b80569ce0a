// Stand-in for androidx.work.impl.WorkDatabase (AAR-only): work statuses by id, and its open helper.
package androidx.work.impl

import android.content.Context
import java.util.UUID
import sqlite.OpenHelper
import sqlite.OpenHelperConfig

open class WorkDatabase {
    @JvmField val statuses: MutableMap<UUID, Any?> = LinkedHashMap()

    companion object {
        fun a(context: Context, config: OpenHelperConfig): OpenHelper = OpenHelper(context, config)
    }
}
