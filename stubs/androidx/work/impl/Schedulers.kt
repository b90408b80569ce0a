// Stand-in for androidx.work.impl.Schedulers (AAR-only): hands an id back to every scheduler.
package androidx.work.impl

import androidx.work.Configuration
import androidx.work.impl.model.WorkGenerationalId

object Schedulers {
    @JvmStatic
    fun scheduleOnAll(schedulers: List<Scheduler>, id: WorkGenerationalId, configuration: Configuration, database: WorkDatabase) {
        schedulers.forEach { it.schedule(id) }
    }
}
