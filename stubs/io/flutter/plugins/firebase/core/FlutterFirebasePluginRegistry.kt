// Stand-in for the Flutter Firebase plugin registry: no plugins, so no constants.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebasePluginRegistry {
    companion object {
        @JvmStatic
        fun b(app: FirebaseApp, source: TaskCompletionSource<Any>) {
            source.setResult(HashMap<String, Any?>())
        }
    }
}
