// Stand-in for androidx.work.impl.WorkerWrapper (AAR-only): keeps the worker's completion failure.
package androidx.work.impl

import androidx.work.ListenableWorker

class WorkerWrapper {
    @JvmField var failure: Throwable? = null

    companion object {
        @JvmStatic
        fun onWorkerFailure(worker: ListenableWorker, isStopped: Boolean, tag: String, wrapper: WorkerWrapper, failure: Throwable): Any? {
            wrapper.failure = failure
            return !isStopped
        }
    }
}
