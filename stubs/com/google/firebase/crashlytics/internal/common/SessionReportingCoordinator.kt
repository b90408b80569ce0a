// Stand-in for Crashlytics' SessionReportingCoordinator (Firebase, AAR-only): a plain stand-in.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task

class SessionReportingCoordinator {
    companion object {
        @JvmStatic fun b(coordinator: SessionReportingCoordinator, task: Task<*>): Any? = task.result
    }
}
