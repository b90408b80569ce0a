// Stand-in for the work library's cancel jobs: by id, or all with the time stored.
package androidx.work.impl.utils

import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import java.util.UUID

class CancelWorkRunnable {
    companion object {
        @JvmStatic
        fun forId(workManager: WorkManagerImpl, id: UUID) {
            workManager.cancelledIds.add(id)
        }

        @JvmStatic
        fun forAll(database: WorkDatabase, workManager: WorkManagerImpl) {
            workManager.cancelledAll++
            database.lastCancelAllTimeMillis = System.currentTimeMillis()
        }
    }
}
