// Stand-in for the transport runtime's ClientHealthMetricsStore (AAR-only): no metrics kept.
package com.google.android.datatransport.runtime.scheduling.persistence

open class ClientHealthMetricsStore {
    open fun loadClientMetrics(): Any? = null
}
