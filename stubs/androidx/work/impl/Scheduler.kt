// Stand-in for androidx.work.impl.Scheduler (AAR-only): schedules work by id.
package androidx.work.impl

import androidx.work.impl.model.WorkGenerationalId

interface Scheduler {
    fun schedule(id: WorkGenerationalId)
}
