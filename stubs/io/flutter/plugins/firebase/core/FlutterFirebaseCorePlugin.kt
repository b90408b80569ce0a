// Stand-in for the Flutter Firebase core plugin.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCorePlugin {
    companion object {
        // Completes the source for the named app.
        @JvmStatic
        fun m(source: TaskCompletionSource<Any>, appName: String) {
            source.setResult(appName)
        }
    }
}
