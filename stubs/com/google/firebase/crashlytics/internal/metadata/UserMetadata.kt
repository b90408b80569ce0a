// Stand-in for Crashlytics' UserMetadata (Firebase, AAR-only): keeps the values it is given.
package com.google.firebase.crashlytics.internal.metadata

class UserMetadata {
    var rolloutsState: List<*>? = null

    @JvmField val values: MutableMap<String, Any?> = LinkedHashMap()

    companion object {
        @JvmStatic
        fun b(metadata: UserMetadata, list: List<*>) {
            metadata.rolloutsState = list
        }

        @JvmStatic
        fun c(metadata: UserMetadata, key: String, value: Map<*, *>, list: List<*>): Any? {
            metadata.values[key] = value to list
            return null
        }
    }
}
