// Stand-in for the transport library's job service.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    /**
     * Unlike the library's service, this starts no upload here.
     */
    override fun onStartJob(params: JobParameters?): Boolean = true

    override fun onStopJob(params: JobParameters?): Boolean = false

    companion object {
        @JvmStatic
        fun a(service: JobInfoSchedulerService, params: JobParameters) {
            service.jobFinished(params, false)
        }
    }
}
