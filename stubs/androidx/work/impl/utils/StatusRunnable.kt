// Stand-in for androidx.work.impl.utils.StatusRunnable (AAR-only): statuses read from the database.
package androidx.work.impl.utils

import androidx.work.WorkQuery
import androidx.work.impl.WorkDatabase
import java.util.UUID

object StatusRunnable {
    @JvmStatic fun forUUID(id: UUID, db: WorkDatabase): Any? = db.statuses[id]
    @JvmStatic fun forWorkQuerySpec(query: WorkQuery, db: WorkDatabase): Any? = db.statuses.values.toList()
    @JvmStatic fun forStringIds(ids: List<*>, db: WorkDatabase): Any? = ids.map { db.statuses[it] }
}
