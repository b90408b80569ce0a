// Stand-in for Flutter's FlutterFirebaseCrashlyticsPlugin (Flutter plugin): completes the source.
package io.flutter.plugins.firebase.crashlytics

import android.os.Handler
import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCrashlyticsPlugin {
    companion object {
        @JvmStatic
        fun i(plugin: FlutterFirebaseCrashlyticsPlugin, arguments: Map<*, *>, handler: Handler, source: TaskCompletionSource<*>): Any? {
            (source as TaskCompletionSource<Any?>).setResult(null)
            return null
        }
    }
}
