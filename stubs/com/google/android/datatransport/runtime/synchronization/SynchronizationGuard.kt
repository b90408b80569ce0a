// Stand-in for the transport runtime's SynchronizationGuard (AAR-only): the critical-section type.
package com.google.android.datatransport.runtime.synchronization

interface SynchronizationGuard {
    fun interface CriticalSection<T> {
        fun execute(): T
    }
}
