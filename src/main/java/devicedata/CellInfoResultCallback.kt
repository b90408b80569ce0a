package devicedata

import android.telephony.CellInfo
import android.telephony.TelephonyManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CellInfoResultCallback(val continuation: Continuation<List<CellInfo>>) : TelephonyManager.CellInfoCallback() {
    override fun onCellInfo(cellInfo: List<CellInfo>) {
        // A continuation resumes only once, so a second report would throw.
        continuation.resume(cellInfo)
    }
}
