// Stand-in for androidx.work.impl.utils.StatusRunnable (AAR-only): statuses read from the database.
package androidx.work.impl.utils

import androidx.work.WorkQuery
import androidx.work.impl.WorkDatabase
import java.util.UUID

object StatusRunnable {
    @JvmStatic fun f(id: UUID, db: WorkDatabase): Any? = db.statuses[id]
    @JvmStatic fun c(query: WorkQuery, db: WorkDatabase): Any? = db.statuses.values.toList()
    @JvmStatic fun d(ids: List<*>, db: WorkDatabase): Any? = ids.map { db.statuses[it] }
}
