// Stand-in for Crashlytics' user metadata: keeps the list it is given.
package com.google.firebase.crashlytics.internal.metadata

class UserMetadata {
    var rolloutsState: List<*>? = null

    companion object {
        @JvmStatic
        fun b(metadata: UserMetadata, list: List<*>) {
            metadata.rolloutsState = list
        }
    }
}
