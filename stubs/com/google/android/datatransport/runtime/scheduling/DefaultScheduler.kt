// Stand-in for the transport runtime's DefaultScheduler (AAR-only): schedules nothing, reports success.
package com.google.android.datatransport.runtime.scheduling

import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext

class DefaultScheduler {
    companion object {
        @JvmStatic
        fun b(scheduler: DefaultScheduler, context: TransportContext, callback: TransportScheduleCallback, event: EventInternal): Any? {
            // Reports success at once, while the library's scheduler first stores the event for
            // upload.
            callback.onSchedule(null)
            return null
        }
    }
}
