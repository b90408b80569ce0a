// Stand-in for the work library's manager: keeps what it is told to cancel.
package androidx.work.impl

import java.util.UUID

class WorkManagerImpl {
    val cancelledIds = mutableListOf<UUID>()
    var cancelledAll: Int = 0
}
