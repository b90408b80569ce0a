package location

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TaskResumer(
    val continuation: CancellableContinuation<Any?>,
    val mode: Int
) : OnFailureListener, OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        // An exception wins over cancellation; a cancelled task without an exception cancels the
        // continuation instead of resuming it.
        task.exception?.let { exception ->
            continuation.resumeWithException(exception)
        } ?: run {
            if (task.isCanceled)
                continuation.cancel()
            else
                continuation.resume(task.result)
        }
    }

    override fun onFailure(exception: Exception) {
        // Mode 0 passes the failure on; any other mode resumes with an empty list instead.
        when (mode) {
            0 -> continuation.resumeWithException(exception)
            else -> continuation.resume(emptyList<Any?>())
        }

    }
}
