// Stand-in for the transport runtime's WorkInitializer (AAR-only): a plain stand-in.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

class WorkInitializer {
    companion object {
        @JvmStatic fun a(initializer: WorkInitializer): Any? = null
    }
}
