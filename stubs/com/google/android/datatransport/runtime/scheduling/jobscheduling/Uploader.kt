// Stand-in for the transport runtime's Uploader (AAR-only): a plain stand-in.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

class Uploader {
    companion object {
        @JvmStatic fun c(uploader: Uploader): Any? = null
    }
}
