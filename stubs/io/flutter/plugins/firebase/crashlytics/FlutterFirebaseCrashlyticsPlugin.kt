// Stand-in for Flutter's FlutterFirebaseCrashlyticsPlugin (Flutter plugin): keeps the strings it is given and completes the source.
package io.flutter.plugins.firebase.crashlytics

import android.os.Handler
import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCrashlyticsPlugin {
    val received = mutableListOf<String>()

    companion object {
        @JvmStatic
        fun n(plugin: FlutterFirebaseCrashlyticsPlugin, value: String) {
            plugin.received.add(value)
        }

        @JvmStatic
        fun i(plugin: FlutterFirebaseCrashlyticsPlugin, arguments: Map<*, *>, handler: Handler, source: TaskCompletionSource<*>): Any? {
            @Suppress("UNCHECKED_CAST")
            (source as TaskCompletionSource<Any?>).setResult(null)
            return null
        }
    }
}
