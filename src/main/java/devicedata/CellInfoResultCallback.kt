package devicedata

import android.telephony.CellInfo
import android.telephony.TelephonyManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CellInfoResultCallback(val continuation: Continuation<List<CellInfo>>) : TelephonyManager.CellInfoCallback() {
    private val resumed = AtomicBoolean(false)

    override fun onCellInfo(cellInfo: List<CellInfo>) {
        // A continuation resumes only once, so a second report is dropped.
        resumeOnce(cellInfo)
    }

    // An error ends the wait with no cells instead of leaving the caller suspended.
    override fun onError(errorCode: Int, detail: Throwable?) = resumeOnce(emptyList())

    private fun resumeOnce(cells: List<CellInfo>) {
        if (resumed.compareAndSet(false, true)) continuation.resume(cells)
    }
}
