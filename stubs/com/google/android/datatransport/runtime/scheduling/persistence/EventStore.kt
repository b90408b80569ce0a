// Stand-in for the transport runtime's EventStore (AAR-only): keeps nothing, so nothing is cleaned.
package com.google.android.datatransport.runtime.scheduling.persistence

open class EventStore {
    open fun cleanUp(): Any? = 0
}
