// Stand-in for com.google.android.datatransport.TransportScheduleCallback (AAR-only).
package com.google.android.datatransport

fun interface TransportScheduleCallback {
    fun onSchedule(error: Exception?)
}
